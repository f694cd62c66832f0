package nl.valraro.wmtlive.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.valraro.wmtlive.R;

/**
 * Hosts CameraFragment, the camera screen the app opens after login; its "old camera" button
 * leads on to CameraNewActivity.
 */
public final class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, CameraFragment.Companion.create()).commit();
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }
}
