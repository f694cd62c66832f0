/*
 * Feeds a RecyclerView with one row per PlayoutDecoderModel. The owner replaces the whole list
 * through setDecoders, which redraws every row. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder hands the model at that position and the single shared click listener to the
 * holder. The holder fills in the title, the encoder status text and colour, and the audio and
 * connection icons. It reports taps back to the listener only as adapter positions, so the owner
 * must look the model up again in getDecoders.
 */
package nl.valraro.wmtlive.ui.decoders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

import nl.valraro.wmtlive.R;

public final class PlayoutDecoderAdapter extends RecyclerView.Adapter<PlayoutDecoderAdapter.DecoderViewHolder> {

    /**
     * Shared by every row; it is set once in the constructor, which rejects null.
     */
    private final OnDecoderClickListener itemClickListener;

    public PlayoutDecoderAdapter(OnDecoderClickListener itemClickListener) {
        super();
        Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
        this.itemClickListener = itemClickListener;
        // Starts empty so getItemCount returns 0 until the first setDecoders call.
        this.decoders = CollectionsKt.emptyList();
    }

    /**
     * The three callbacks match a tap on the whole row, on the audio status image and on the
     * connection status image, in that order.
     */
    public interface OnDecoderClickListener {
        void onItemClick(int position);

        void onPlayClick(int position);

        void onStopClick(int position);
    }

    private List<PlayoutDecoderModel> decoders;

    public final List<PlayoutDecoderModel> getDecoders() {
        return decoders;
    }

    /**
     * The given list is stored as it is. notifyDataSetChanged rebinds every visible row, so even a
     * one-item change redraws the full list.
     */
    public final void setDecoders(List<PlayoutDecoderModel> value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        decoders = value;
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return decoders.size();
    }

    @Override public DecoderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return new DecoderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.decoder_item, parent, false));
    }

    @Override public void onBindViewHolder(DecoderViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        PlayoutDecoderModel decoder = decoders.get(position);
        holder.bind(decoder, itemClickListener);
    }

    public static final class DecoderViewHolder extends RecyclerView.ViewHolder {

        public DecoderViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
        }

        public final void bind(PlayoutDecoderModel item, final OnDecoderClickListener itemClickListener) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
            final View itemView = this.itemView;
            TextView nameText = itemView.findViewById(R.id.decoder_name_text);
            Intrinsics.checkExpressionValueIsNotNull(nameText, "decoder_name_text");
            String titleFormat = itemView.getResources().getString(R.string.decoder_title);
            Intrinsics.checkExpressionValueIsNotNull(titleFormat, "resources.getString(R.string.decoder_title)");
            // Argument order must match the placeholders of the decoder_title string: serial
            // first, then output name, then decoder name.
            Object[] args = new Object[] {item.getPlayoutDecoderFull().getSerial(),
                    item.getPlayoutDecoderFull().getPlayoutOutputName(),
                    item.getPlayoutDecoderFull().getName()};
            String title = String.format(titleFormat, Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(title, "java.lang.String.format(format, *args)");
            nameText.setText(title);
            TextView statusText = itemView.findViewById(R.id.decoder_status_text);
            Intrinsics.checkExpressionValueIsNotNull(statusText, "decoder_status_text");
            // Shows the encoder state's enum constant name as it is, and the state's colour
            // resource becomes the label background on the next line.
            statusText.setText(item.getEncoderStatus().name());
            itemView.findViewById(R.id.decoder_status_text).setBackgroundResource(item.getEncoderStatus().getColorRes());

            ((ImageView) itemView.findViewById(R.id.audio_status_image)).setImageResource(item.getAudioStatus().getIconRes());
            itemView.findViewById(R.id.audio_status_image).setBackgroundResource(item.getAudioStatus().getBackgroundRes());

            ((ImageView) itemView.findViewById(R.id.connection_status_image)).setImageResource(item.getConnectionStatus().getIconRes());
            itemView.findViewById(R.id.connection_status_image).setBackgroundResource(item.getConnectionStatus().getBackgroundRes());

            // Listeners are replaced on every bind and call getPosition() only when tapped. A
            // recycled holder therefore reports the row it shows now, not the one it was first
            // bound to.
            itemView.findViewById(R.id.audio_status_image).setOnClickListener(new View.OnClickListener() {
                @Override public final void onClick(View it) {
                    itemClickListener.onPlayClick(getPosition());
                }
            });
            itemView.findViewById(R.id.connection_status_image).setOnClickListener(new View.OnClickListener() {
                @Override public final void onClick(View it) {
                    itemClickListener.onStopClick(getPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public final void onClick(View it) {
                    itemClickListener.onItemClick(getPosition());
                }
            });
        }
    }

}
