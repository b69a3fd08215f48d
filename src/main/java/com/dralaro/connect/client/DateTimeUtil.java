/*
 * Wraps the standard java.time parse methods so that text that cannot be parsed yields null
 * instead of an exception. Each method delegates to one type's ISO-format parse, and the methods
 * share no state.
 */
package com.dralaro.connect.client;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.ZonedDateTime;

/**
 * Some Utility functions for parsing java.time parts.
 * 
 */
public class DateTimeUtil
{
    /**
     * Catching Exception rather than only DateTimeParseException also turns the
     * NullPointerException from a null argument into a null result. Callers therefore cannot tell
     * malformed text from missing text.
     */
    public static Duration tryParseDuration(String s) {
        try {
            // Accepts ISO-8601 durations such as PT1H30M, which gives 90 minutes.
            return Duration.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }

    public static Instant tryParseInstant(String s) {
        try {
            return Instant.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }

    public static LocalDate tryParseLocalDate(String s) {
        try {
            return LocalDate.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }

    public static LocalDateTime tryParseLocalDateTime(String s) {
        try {
            return LocalDateTime.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }

    public static LocalTime tryParseLocalTime(String s) {
        try {
            return LocalTime.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }

    public static OffsetDateTime tryParseOffsetDateTime(String s) {
        try {
            return OffsetDateTime.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }

    public static OffsetTime tryParseOffsetTime(String s) {
        try {
            return OffsetTime.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * Period holds date-based amounts such as P1Y2M3D (one year, two months, three days), unlike
     * Duration above, which counts seconds and nanoseconds.
     */
    public static Period tryParsePeriod(String s) {
        try {
            return Period.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * ZonedDateTime.parse requires an offset, optionally followed by a bracketed zone id such as
     * [Europe/Paris]. Text without an offset ends up as null here.
     */
    public static ZonedDateTime tryParseZonedDateTime(String s) {
        try {
            return ZonedDateTime.parse(s);
        } catch (Exception ee) {
            return null;
        }
    }
}
