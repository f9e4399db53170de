/*
 * Builds the HLS settings dialogs as platform AlertDialogs, each shown at once and returned so
 * that the caller can dismiss it. showMenu reports through SelectionListener whether quality or
 * subtitles was picked. In showBitrates and showSubtitles the first row means no cap or no
 * subtitles, and the other rows map one to one onto the given list. A pick dismisses the dialog
 * before the listener is called.
 */
package com.jalnelin.player.hls;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.exoplayer.hls.Variant;
import com.jalnelin.player.R;
import com.jalnelin.player.model.SubtitleTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * The HLS player's settings dialogs.
 */
public final class PlayerDialogs {

    private PlayerDialogs() {
    }

    /**
     * A menu of quality and subtitles, then the bitrate list (Auto first) or the subtitle list
     * (Off first).
     */
    public static final class TrackSelectorDialog {

        public interface SelectionListener {
            void onSubtitles();

            void onBitrates();
        }

        public interface BitrateListener {
            /** 0 for no cap. */
            void onBitrateSelected(int bitrate);
        }

        public interface LanguageListener {
            /** "NONE" for no subtitles. */
            void onLanguageSelected(String language);
        }

        private TrackSelectorDialog() {
        }

        public static AlertDialog showMenu(Context context, final SelectionListener listener,
                                           boolean bitratesAvailable, boolean subtitlesAvailable) {
            // Rows are added only for what is available, so row indexes shift; the click handler
            // therefore matches on the label text, not on the position.
            final List<String> items = new ArrayList<>();
            if (bitratesAvailable) {
                items.add(context.getString(R.string.vstr_quality));
            }
            if (subtitlesAvailable) {
                items.add(context.getString(R.string.vstr_subtitles));
            }
            final String quality = context.getString(R.string.vstr_quality);
            return new AlertDialog.Builder(context)
                    .setItems(items.toArray(new String[0]), (dialog, which) -> {
                        // With only subtitles available, the single row 0 is Subtitles and goes to
                        // onSubtitles; with both available, row 0 is Quality and row 1 is
                        // Subtitles.
                        if (quality.equals(items.get(which))) {
                            listener.onBitrates();
                        } else {
                            listener.onSubtitles();
                        }
                    })
                    .show();
        }

        public static AlertDialog showBitrates(Context context, final List<Variant> variants, int maxBitrate,
                                               final BitrateListener listener) {
            String[] labels = new String[variants.size() + 1];
            labels[0] = context.getString(R.string.vstr_auto);
            int checked = 0;
            for (int i = 0; i < variants.size(); i++) {
                Variant variant = variants.get(i);
                // A variant with height 720 and bitrate 2500000 reads "720p, 2500 kbps"; a height
                // of 0 or less drops the resolution part.
                labels[i + 1] = (variant.format.height > 0 ? variant.format.height + "p, " : "")
                        + (variant.format.bitrate / 1000) + " kbps";
                // The row whose bitrate equals maxBitrate starts checked; if several match, the
                // last one wins, and with no match Auto stays checked.
                if (variant.format.bitrate == maxBitrate) {
                    checked = i + 1;
                }
            }
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.vstr_quality)
                    .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                        dialog.dismiss();
                        // The row index minus one picks the variant, since Auto sits at row 0 and
                        // reports 0.
                        listener.onBitrateSelected(which == 0 ? 0 : variants.get(which - 1).format.bitrate);
                    })
                    .show();
        }

        public static AlertDialog showSubtitles(Context context, final List<SubtitleTrack> subtitles, String language,
                                                final LanguageListener listener) {
            String[] labels = new String[subtitles.size() + 1];
            labels[0] = context.getString(R.string.vstr_off);
            int checked = 0;
            for (int i = 0; i < subtitles.size(); i++) {
                labels[i + 1] = subtitles.get(i).getLanguage();
                // Codes are compared without case, so "EN" checks an "en" track; a null language
                // checks no track and leaves Off selected.
                if (subtitles.get(i).getCode().equalsIgnoreCase(language)) {
                    checked = i + 1;
                }
            }
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.vstr_subtitles)
                    .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                        dialog.dismiss();
                        // Off reports "NONE"; any other row reports the track's code, shifted by
                        // one as with bitrates.
                        listener.onLanguageSelected(which == 0 ? "NONE" : subtitles.get(which - 1).getCode());
                    })
                    .show();
        }
    }
}
