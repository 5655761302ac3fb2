/*
 * Builds styled "total" lines for four activity kinds: barking, meals, scratching and walks. Each
 * method formats the count into a singular or plural string resource. It then passes that text,
 * with the TOTAL label, to UIUtil.getStyledText under the DATA_MEDIUM_VALUE_REGULAR_FMT format.
 * The four methods have the same shape and differ only in which string resources they use.
 */
package com.lanvalio.track.timeline;

import android.content.Context;
import android.text.Spanned;

import com.lanvalio.track.R;
import com.lanvalio.track.Util.UIUtil;

public final class TimelineUtil {

    /**
     * The plural format is chosen only when total > 1, so 0, 1 and negative counts all use the
     * singular one. For example, total 2 gives the plural resource filled with "2", while total 0
     * gives the singular resource filled with "0".
     */
    public static Spanned getPetBarkTotal(Context context, int total) {
        // The count is passed through String.valueOf, so each format resource receives it as a
        // string argument rather than a number.
        return UIUtil.getStyledText(context,
                R.string.DATA_MEDIUM_VALUE_REGULAR_FMT,
                context.getString(R.string.TOTAL),
                total > 1 ?
                        context.getString(R.string.ACTIVITY_BARKING_PLURAL_FORMAT,
                                String.valueOf(total)) :
                        context.getString(R.string.ACTIVITY_BARKING_SINGULAR_FORMAT,
                                String.valueOf(total)));
    }

    public static Spanned getPetEatTotal(Context context, int total) {
        return UIUtil.getStyledText(context,
                R.string.DATA_MEDIUM_VALUE_REGULAR_FMT,
                context.getString(R.string.TOTAL),
                total > 1 ?
                        context.getString(R.string.ACTIVITY_MEAL_PLURAL_FORMAT,
                                String.valueOf(total)) :
                        context.getString(R.string.ACTIVITY_MEAL_SINGULAR_FORMAT,
                                String.valueOf(total)));
    }

    public static Spanned getPetScratchTotal(Context context, int total) {
        return UIUtil.getStyledText(context,
                R.string.DATA_MEDIUM_VALUE_REGULAR_FMT,
                context.getString(R.string.TOTAL),
                total > 1 ?
                        context.getString(R.string.ACTIVITY_SCRATCHING_PLURAL_FORMAT,
                                String.valueOf(total)) :
                        context.getString(R.string.ACTIVITY_SCRATCHING_SINGULAR_FORMAT,
                                String.valueOf(total)));
    }


    public static Spanned getPetWalkTotal(Context context, int total) {
        return UIUtil.getStyledText(context,
                R.string.DATA_MEDIUM_VALUE_REGULAR_FMT,
                context.getString(R.string.TOTAL),
                total > 1 ?
                        context.getString(R.string.ACTIVITY_PETWALK_PLURAL_FORMAT,
                                String.valueOf(total)) :
                        context.getString(R.string.ACTIVITY_PETWALK_SINGULAR_FORMAT,
                                String.valueOf(total)));
    }
}
