package nl.valraro.wmtlive.host;

import android.os.ParcelFileDescriptor;
import android.util.CloseGuard;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: on a JVM, ParcelFileDescriptor.fromDatagramSocket calls a method only Android's
 * libcore has. Here a datagram socket's descriptor is a number of its own, which the native
 * stand-in (stubs/native) maps back to the socket.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDatagramParcelFileDescriptor extends ShadowParcelFileDescriptor {
    private static final AtomicInteger nextFd = new AtomicInteger(1000);
    @RealObject
    private ParcelFileDescriptor descriptor;
    private int socketFd;

    @Implementation
    protected static ParcelFileDescriptor fromDatagramSocket(DatagramSocket socket) {
        ParcelFileDescriptor descriptor = new ParcelFileDescriptor(new FileDescriptor());
        ((ShadowDatagramParcelFileDescriptor) Shadow.extract(descriptor)).socketFd = nextFd.incrementAndGet();
        return descriptor;
    }

    @Override
    @Implementation
    protected int getFd() {
        return socketFd != 0 ? socketFd : super.getFd();
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        if (socketFd == 0) {
            super.close();
        } else {
            ReflectionHelpers.<CloseGuard>getField(descriptor, "mGuard").close();
        }
    }
}
