package org.renvaren.app.lib.common.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.renvaren.app.lib.common.util.StringUtils;

/**
 * When the app expires: on a date ("yyyy-MM-dd"), or a number of days after it was first started.
 * Off unless enabled.
 */
public class Expiration {
    private boolean enabled;
    private String date;
    private int days;
    private String message = "";
    private boolean exitRequired;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isExitRequired() {
        return exitRequired;
    }

    public void setExitRequired(boolean exitRequired) {
        this.exitRequired = exitRequired;
    }

    /**
     * True when now is on or after the expiry date; with a number of days instead, the expiry is
     * that many days after start. An unreadable date never expires.
     */
    public boolean isExpired(Calendar start, Calendar now) {
        Calendar end = null;
        // A date takes precedence. Days count only when no date is set.
        if (StringUtils.isNotEmpty(date)) {
            try {
                end = Calendar.getInstance();
                // The parsed date is midnight in the default time zone, so expiry begins at the
                // start of that day.
                end.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            } catch (ParseException e) {
                end = null;
            }
        } else if (days > 0) {
            // Cloned so that start is left unchanged. With days 30, the end is 30 days after start
            // at the same time of day.
            end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, days);
        }
        // Uses !before, so the end moment itself already counts as expired.
        return end != null && !now.before(end);
    }
}
