package com.galtaren.finance.trade;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.WeekDayInMonthDateRule;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.DependentC;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DatePeriodC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;

/**
 * The Tenor class provides methods for determining whether the tenor
 * represents an overnight, tomorrow, spot, future etc... date along
 * with Collections helper methods for sorting and comparing.
 *
 */
@ClassSerializer(name = "Tenor")
public class Tenor extends DependentC implements Comparable, Dependent {

    /**
     * Only the text form is serialized; the period is rebuilt from it on demand.
     */
    @FieldSerializer(shortName = "tr", serializeUsing = StringSerializer.class)
    private String tenor;

    /**
     * Cached period derived from tenor; cleared by setName and resetTransients.
     */
    private transient DatePeriod datePeriod;

    /**
     * "SPOT" corresponds to the value for Spot.
     */
    public static final String SPOT = "SPOT";

    public static final char SPOT_CHAR = 'S';

    /**
     * "SP" corresponds to the value for Spot.
     */
    public static final String SP = "SP";

    /**
     * “Over Night” corresponds to the value for Overnight.
     */
    public static final String Overnight = "ON";

    /**
     * “Today” corresponds to the value for Today.
     */
    public static final String Today = "Today";

    /**
     * “TOD” is an alternate value for Today.
     */
    public static final String TODAY_ABBREV = "TOD";

    /**
     * “Tomorrow” corresponds to the value for Tomorrow.
     */
    public static final String Tomorrow = "Tomorrow";

    /**
     * “TN” is an alternate value for Tomorrow.
     */
    public static final String TOMORROW_TN = "TN";

    /**
     * “TM” is an alternate value for Tomorrow.
     */
    public static final String TOMORROW_TM = "TM";

    /**
     * “TOM” is an alternate value for Tomorrow.
     */
    public static final String TOMORROW_TOM = "TOM";

    /**
     * "SN" corresponds to the value for Spot Next.
     */
    public static final String SPOT_NEXT = "SN";
    /**
     * “IMM” corresponds to the value for IMM.
     */
    public static final String IMM = "IMM";

    /**
     * “Tx” (x implying any integer) refers to a transaction date one (or x)
     * business days from now.
     */
    public static final char TOMORROW_CHAR = 'T';

    /**
     * “x D” (where x implies any integer) refers to a transaction date that is
     * x calendar days from now.
     */
    public static final char DAY = 'D';

    /**
     * “x W” (x implies any integer) refers to a transaction date that is x
     * calendar weeks from now.
     */
    public static final char WEEK = 'W';

    /**
     * “x M” (x implies any integer) refers to a transaction date that is x
     * calendar months from now.
     */
    public static final char MONTH = 'M';

    /**
     * “x Y” (x implies any integer) refers to a transaction date that is x
     * calendar years from now.
     */
    public static final char YEAR = 'Y';

    /**
     * Upper-case month codes indexed 0..11, so index = month - 1.
     */
    private static final String[] MONTHS = {
            "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP",
            "OCT", "NOV", "DEC"};

    public static final Tenor SPOT_TENOR = new Tenor(SPOT);
    public static final Tenor TODAY_TENOR = new Tenor(Today);
    public static final Tenor TOMORROW_TENOR = new Tenor(Tomorrow);
    public static final Tenor SPOT_NEXT_TENOR = new Tenor(SPOT_NEXT);

    public Tenor() {
    }

    /**
     * Rejects null, then parses eagerly so a malformed tenor throws here rather than on first use.
     */
    public Tenor(String string) {
        this.tenor = string;
        if (tenor == null) {
            IdcIllegalArgumentException e = new IdcIllegalArgumentException("Error creating date period for Tenor: null value");
            throw e;
        }

        getPrivateDatePeriod();
    }

    public Tenor(DatePeriod datePeriod) {
        if (datePeriod == null) {
            IdcIllegalArgumentException e = new IdcIllegalArgumentException("Error creating date period for Tenor: null value");
            throw e;
        }

        this.datePeriod = datePeriod;
        // Tenor text comes from the period, so tenor and cached period agree from the start.
        this.tenor = datePeriod.toString(false);
    }

    /**
     * Returns null for fixed-date tenors and for periods of zero or negative length, such as "0D".
     */
    public DatePeriod getDatePeriod() {

        if (this.isFixedDate()) {
            //if fixed date, only return datePeriod when use IdcDate in tt.getDatePeriod(idcDate)
            return null;
        }

        DatePeriod dp = getPrivateDatePeriod();
        if (dp.getLength() <= 0) {
            return null;
        }
        return dp;
    }

    /**
     * Fixed-date and Tx/Sx tenors need a spot date to resolve; other tenors ignore it.
     */
    public DatePeriod getDatePeriod(IdcDate spotDate) {

        if (this.isEOMOutright()) {
            return getEOMOutrightDatePeriod(spotDate);
        } else if (this.isIMMDate()) {
            return getIMMDatePeriod(spotDate);
        } else if (this.isFarDateIncludesNearDate()) {
            return getFarDateIncludesNearDatePeriod(spotDate);
        } else {
            return getDatePeriod();
        }
    }

    public boolean isSpot() {
        // "SP" is case-sensitive here while "SPOT" is not.
        return (tenor.equalsIgnoreCase(SPOT) || tenor.equals(SP));
    }

    public boolean isTomorrow() {

        return (tenor.equalsIgnoreCase(Tomorrow)
                || tenor.equalsIgnoreCase(TOMORROW_TN) || tenor.equalsIgnoreCase(TOMORROW_TM)
                || tenor.equalsIgnoreCase(TOMORROW_TOM));
    }

    public boolean isOvernight() {
        return (tenor.equalsIgnoreCase(Overnight) || tenor.equalsIgnoreCase(Today) || tenor.equalsIgnoreCase(TODAY_ABBREV));
    }

    /**
     * Today shares the overnight spellings, so "ON", "Today" and "TOD" all count as today.
     */
    public boolean isToday() {
        return isOvernight();
    }

    public boolean isSpotNext() {
        return (tenor.equalsIgnoreCase(SPOT_NEXT));
    }


    /**
     * check if the tenor is in the format Tx or Sx followed by D, W, M or Y
     * (where x implies any integer)
     *
     * @return boolean
     */
    public boolean isFarDateIncludesNearDate() {
        // Accepts "T" or "S", digits, then D/W/M/Y: "S2W" matches. Spellings such as "SP", "SN" or
        // "TN" fail because the middle is not an integer. Prefix and suffix are case-sensitive.
        if (tenor.length() < 1) {
            return false;
        }
        char firstChar = tenor.charAt(0);
        if (TOMORROW_CHAR == firstChar || SPOT_CHAR == firstChar) {
            int len = tenor.length() - 1;
            char lastChar = tenor.charAt(len);
            if (DAY == lastChar || WEEK == lastChar || MONTH == lastChar || YEAR == lastChar) {
                try {
                    // For a two-character tenor such as "SD" the middle is empty and parsing
                    // fails, so it returns false.
                    Integer.parseInt(tenor.substring(1, len));
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }

        return false;
    }

    /*
     * check if the tenor is in the format Tx followed by D, W, M or Y
     * (where x implies any integer)
     */
    public boolean isFarDateIncludesNearDateAsTomorrow() {
        if (tenor.length() < 1) {
            return false;
        }
        char firstChar = tenor.charAt(0);
        if (TOMORROW_CHAR == firstChar) {
            int len = tenor.length() - 1;
            char lastChar = tenor.charAt(len);
            if (DAY == lastChar || WEEK == lastChar || MONTH == lastChar || YEAR == lastChar) {
                try {
                    Integer.parseInt(tenor.substring(1, len));
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }

        return false;
    }

    /*
     * check if the tenor is in the format Sx followed by D, W, M or Y
     * (where x implies any integer)
     */
    public boolean isFarDateIncludesNearDateAsSpot() {
        if (tenor.length() < 1) {
            return false;
        }
        char firstChar = tenor.charAt(0);
        if (SPOT_CHAR == firstChar) {
            int len = tenor.length() - 1;
            char lastChar = tenor.charAt(len);
            if (DAY == lastChar || WEEK == lastChar || MONTH == lastChar || YEAR == lastChar) {
                try {
                    Integer.parseInt(tenor.substring(1, len));
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }

        return false;
    }

    public boolean isFixedDate() {

        return (isIMMDate() || isEOMOutright());
    }

    public boolean isEOMOutright() {

        // Only a bare three-letter month code, any case, counts: "FEB" matches, "FEB24" does not.
        if (null != tenor && !"".equals(tenor)) {//non empty String check
            //"EUR/JPY    FEB     XXX.xx" is EOM Outright tenorType
            for (String month : MONTHS) {
                if (month.equalsIgnoreCase(tenor)) {
                    return true;
                }
            }
        }
        return false;
    }

    private DatePeriod getEOMOutrightDatePeriod(IdcDate spotDate) {
        DatePeriod result = null;
        IdcDate valueDate = null;
        if (spotDate == null) {
            return null;
        }

        // Same month as the spot date resolves to the end of that month.
        String strMonth = MONTHS[spotDate.getMonth() - 1];
        if (!strMonth.equalsIgnoreCase(tenor)) {
            IdcDate temp = spotDate;
            int month = temp.month();

            int tenorMonth = 0;

            for (int i = 0; i < MONTHS.length; i++) {
                if (tenor.equalsIgnoreCase(MONTHS[i])) {
                    tenorMonth = i + 1;
                    break;

                }
            }

            // A month already past this year rolls to next year: spot in May with tenor "FEB"
            // gives offset -3, moving back three months then forward a year, landing on the end of
            // February next year.
            int offset = tenorMonth - month;
            if (offset < 0) {
                temp = temp.subtractMonths(-offset);
                temp = temp.addYears(1);
                temp = temp.getLastDateOfMonth();
                result = spotDate.datePeriodTo(temp);
                return result;
            } else {
                temp = temp.addMonths(offset);
                temp = temp.getLastDateOfMonth();
                result = spotDate.datePeriodTo(temp);
                return result;
            }

        }

        //"EUR/JPY    FEB     XXX.xx" means valueDate is the last date of Feb
        valueDate = spotDate.getLastDateOfMonth();
        result = spotDate.datePeriodTo(valueDate);
        return result;
    }

    public boolean isIMMDate() {
        // Accepts "IMM", "nIMM" or "IMMn" with n a positive integer: "3IMM" and "IMM3" both match,
        // "0IMM" does not. The IMM part is case-sensitive.
        int len = tenor.length();

        if (len < 3) {
            return false;
        }

        // "IMM" refers to a transaction date being the IMM date corresponding
        // to the start date of the leg
        if (len == 3 && IMM.equals(tenor)) {
            return true;
        }

        int num = 0;
        String immString = "";

        String checkIntString = tenor.substring(0, len - 3);
        if (IdcUtilC.isPositiveInteger(checkIntString)) {
            num = Integer.parseInt(checkIntString);
            immString = tenor.substring(checkIntString.length(), len);
        }

        // Tries the trailing-number form only when the leading-number form found nothing.
        if (num == 0 && immString.equals("")) {
            checkIntString = tenor.substring(3, len);
            if (IdcUtilC.isPositiveInteger(checkIntString)) {
                num = Integer.parseInt(checkIntString);
                immString = tenor.substring(0, 3);
            }
        }

        return (num > 0 && IMM.equals(immString));
    }


    public boolean isForward() {
        // Fixed-date tenors always give null here, so they are never forward.
        return (getDatePeriod() != null && getDatePeriod().getLength() > 0);
    }

    /**
     * Named tenors map to shared constant periods; fixed-date and Tx/Sx tenors depend on the
     * current date and are computed each call without caching.
     */
    private DatePeriod getPrivateDatePeriod() {
        if (datePeriod != null) {
            return datePeriod;
        }

        // cache the date period
        if (isSpot()) {
            datePeriod = DatePeriodC.SPOT_DATE_PERIOD;
        } else if (isOvernight()) {
            datePeriod = DatePeriodC.TODAY_DATE_PERIOD;
        } else if (isTomorrow()) {
            datePeriod = DatePeriodC.TOMORROW_DATE_PERIOD;
        } else if (isSpotNext()) {
            datePeriod = DatePeriodC.SPOT_NEXT_DATE_PERIOD;
        } else {

            if (isFixedDate()) {
                DatePeriod fixedDatePeriod = null;

                // fixed dates are computed from the current date and not cached
                if (isIMMDate()) {
                    fixedDatePeriod = getIMMDatePeriod(DateTimeFactory.timeNow());
                } else if (isEOMOutright()) {
                    fixedDatePeriod = getEOMOutrightDatePeriod(DateTimeFactory.timeNow());
                }

                return fixedDatePeriod;
            }

            if (isFarDateIncludesNearDate()) {
                // Drops the leading T or S, so "T1W" yields the same period as "1W".
                DatePeriod farDateIncludesNearDatePeriod = getFarDateIncludesNearDatePeriod(DateTimeFactory.timeNow());
                return farDateIncludesNearDatePeriod;
            }

            try {
                // Any other text must be parseable by DateTimeFactory, or an
                // IdcIllegalArgumentException wraps the failure.
                datePeriod = DateTimeFactory.newDatePeriod(tenor);
            } catch (Exception e) {
                IdcIllegalArgumentException ie = new IdcIllegalArgumentException("Error creating date period for Tenor "
                        + tenor, e);
                throw ie;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Tenor: converted tenor " + tenor + " to date period " + datePeriod);
        }

        return datePeriod;
    }

    private DatePeriod getFarDateIncludesNearDatePeriod(IdcDate spotDate) {
        if (spotDate == null) {
            return null;
        }

        DatePeriod result = null;

        try {
            // The spot date only guards against null; the period does not depend on it.
            result = DateTimeFactory.newDatePeriod(tenor.substring(1));
        } catch (Exception e) {
            IdcIllegalArgumentException ie = new IdcIllegalArgumentException("Error creating date period for Tenor "
                    + tenor, e);
            throw ie;
        }

        return result;
    }

    private DatePeriod getIMMDatePeriod(IdcDate spotDate) {
        if (spotDate == null) {
            return null;
        }

        DatePeriod result = null;
        IdcDate immDate = null;

        WeekDayInMonthDateRule immDateRule = DateGenerationFactory.IMM_QTR_RULE;

        if (immDateRule != null) {
            try {
                // Check to see how many times to iterate
                int len = tenor.length();
                int num = 0;

                // Bare "IMM" means the first IMM date on or after the spot date.
                if (len == 3) {
                    num = 1;
                } else {

                    String checkIntString = tenor.substring(0, len - 3);
                    if (IdcUtilC.isPositiveInteger(checkIntString)) {
                        num = Integer.parseInt(checkIntString);
                    }

                    if (num == 0) {
                        checkIntString = tenor.substring(3, len);
                        if (IdcUtilC.isPositiveInteger(checkIntString)) {
                            num = Integer.parseInt(checkIntString);
                        }
                    }
                }

                if (num <= 0) {
                    return null;
                }

                // Iteration n lands on the n-th IMM date: spot on an IMM date counts as the first,
                // otherwise the next one does. "2IMM" from a non-IMM spot skips one quarterly
                // date.
                for (int i = 0; i < num; i++) {
                    if (i == 0) {
                        if (immDateRule.isSatisfiedByDate(spotDate)) {
                            // The spot date is a IMM date already
                            immDate = spotDate;
                        } else {
                            // The spot date is NOT a IMM date
                            immDate = immDateRule.dateAfter(spotDate);
                        }
                    } else {
                        immDate = immDateRule.dateAfter(immDate);
                    }
                }

                result = spotDate.datePeriodTo(immDate);
            } catch (Exception e) {
                IdcIllegalArgumentException ie = new IdcIllegalArgumentException("Error creating date period for Tenor "
                        + tenor, e);
                throw ie;
            }
        } else {
            log.error("Error creating date period for Tenor " + tenor);
            IdcIllegalArgumentException ie = new IdcIllegalArgumentException("Error creating date period for Tenor "
                    + tenor);
            throw ie;
        }

        return result;
    }

    public String toString() {
        return tenor;
    }

    /**
     * Ordered by derived period, so differently spelled tenors with equal periods compare as
     * equal. Fixed-date tenors resolve against the current date on each call.
     */
    public int compareTo(Object object) {
        return (this.getPrivateDatePeriod().compareTo(((Tenor) object).getPrivateDatePeriod()));
    }

    /**
     * Equality follows compareTo, not the text; hashCode is not redefined to match.
     */
    public boolean equals(Object obj) {
        return (obj instanceof Tenor && compareTo(obj) == 0);
    }

    /**
     * Clears the cache so the next read re-parses the new name; unlike the constructor, it neither
     * validates nor rejects null.
     */
    public void setName(String string) {
        tenor = string;
        datePeriod = null;
    }

    public String getName() {
        return tenor;
    }

    public void resetTransients() {
        super.resetTransients();
        this.datePeriod = null;
    }


}
