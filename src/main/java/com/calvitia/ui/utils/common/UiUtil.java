/*
 * Builds the opening-hours line for a place: a status text coloured by whether it is open, then
 * the formatted shifts for the time bar's weekday from the hours list. Shift times go through
 * CommonDateUtils.getTimeOfDay, so open and close times are minutes after midnight.
 */
package com.calvitia.ui.utils.common;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.calvitia.positioning.coreObjects.Hours;
import com.calvitia.ui.R;
import com.calvitia.ui.models.property.TimeBar;
import com.calvitia.ui.utils.ui.CommonDateUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class UiUtil {

    /**
     * The opening state in its colour, followed by the shifts of the time bar's day in opening
     * order, for example "Open until 9:00 PM · 6:00 AM – 9:00 PM".
     */
    public static Spannable getProcessingHours(TimeBar operationHours, Resources resources, List<Hours> hoursList) {
        SpannableStringBuilder text = new SpannableStringBuilder(operationHours.getStatus());
        int colour = resources.getColor(operationHours.isOpen() ? R.color.open_status : R.color.warning_red, null);
        // The span covers only the status, so text appended later keeps the default colour.
        text.setSpan(new ForegroundColorSpan(colour), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Null entries are dropped, only entries for the time bar's weekday are kept, and sorting
        // by open time puts morning shifts before evening ones.
        String shifts = hoursList.stream()
                .filter(Objects::nonNull)
                .filter(hours -> hours.getDayOfWeek() == operationHours.getDayOfWeek())
                .sorted(Comparator.comparingInt(Hours::getOpenTime))
                .map(hours -> resources.getString(R.string.hours_shift,
                        CommonDateUtils.getTimeOfDay(hours.getOpenTime()),
                        CommonDateUtils.getTimeOfDay(hours.getCloseTime())))
                .collect(Collectors.joining(", "));
        // With no matching shift the result is the status alone, with no dangling separator.
        if (!shifts.isEmpty()) {
            text.append(" · ").append(shifts);
        }
        return text;
    }
}
