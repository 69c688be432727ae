package to_common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class for manipulation of sequence (timestamp or numeric) data when used as sequence field.
 */
public class TO_SequenceField {
    /**
     * Shared by sequenceToString and stringToSequence, so TIMESTAMP text has minute precision and
     * formatting drops seconds and milliseconds.
     */
    static SimpleDateFormat ymdhmDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");        // TIMESTAMP

    public static enum NumberCompOperation {LEAVE, FLOOR, CEIL};        // Used to determine behavior of incrementSequence(), when incrementing NUMBER which also contains timestamp components



    /**
     * Filled by extractComponents. calendarComp is set for every format except NUMBER.
     */
    private static class SequenceComponents {
        GregorianCalendar  calendarComp = null;        // Null for NUMBER
        Long              numericComp = null;            // Set for NUMBER, and for YYYYMMDD+ only when trailing digits exist
        int               numericCompPrecision = 0;        // Digits of the YYYYMMDD+ suffix, leading zeros included

        private String getNumericCompStr() {
            return(numericComp == null ? "" : String.format("%0" + numericCompPrecision + "d", numericComp));
        }
    }


    private TO_SequenceField() {
    }

    /**
     * Format a calendar date/time. Used to format calendar when need to get sequence
     * for a calendar time, or when need to put sequence calendar part back into numeric sequence.
     */
    public static String calendarTimeToString (Date _time, TO_DataSource.SequenceFormat _sequenceFormat) {
        SimpleDateFormat dateFormat = null;
        // Only the four YYYYMMDD formats set a pattern, so callers pass only those four formats
        // here.
        switch (_sequenceFormat) {
            case YYYYMMDD:        dateFormat = new SimpleDateFormat("yyyyMMdd"); break;
            case YYYYMMDDHH:     dateFormat = new SimpleDateFormat("yyyyMMddHH"); break;
            case YYYYMMDDHHMI:    dateFormat = new SimpleDateFormat("yyyyMMddHHmm"); break;
            case YYYYMMDDHHMISS:dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); break;
        }

        return(dateFormat.format(_time));
    }

    /**
     * Format a sequence field format string (e.g. YYYYMMDD + 3 digits)
     */
    public static String getSequenceFormatString (Long _sequence, TO_DataSource.SequenceFormat _sequenceFormat) {
        // For example, an 11-digit sequence with YYYYMMDD gives "YYYYMMDD + 3digits", and a null
        // sequence gives "YYYYMMDD + ? digits".
        StringBuffer returnString = new StringBuffer();

        String sequenceStr;
        if (_sequence != null)    sequenceStr = Long.toString(_sequence);
        else                    sequenceStr = new String();        // Sequence needed only when trying to figure out number of digits - don't need to know for TIMESTAMP

        switch (_sequenceFormat) {
            case YYYYMMDD:        {
                returnString.append(TO_DataSource.SequenceFormat.YYYYMMDD.name());
                if (sequenceStr.length() > 8)        returnString.append(" + " + (sequenceStr.length() - 8) + "digits");
                break; }
            case YYYYMMDDHH:    {
                returnString.append(TO_DataSource.SequenceFormat.YYYYMMDDHH.name());
                if (sequenceStr.length() > 10)        returnString.append(" + " + (sequenceStr.length() - 10) + "digits");
                break; }
            case YYYYMMDDHHMI:    {
                returnString.append(TO_DataSource.SequenceFormat.YYYYMMDDHHMI.name());
                if (sequenceStr.length() > 12)        returnString.append(" + " + (sequenceStr.length() - 12) + "digits");
                break; }
            case YYYYMMDDHHMISS:{
                returnString.append(TO_DataSource.SequenceFormat.YYYYMMDDHHMISS.name());
                if (sequenceStr.length() > 14)        returnString.append(" + " + (sequenceStr.length() - 14) + "digits");
                break; }

            case TIMESTAMP:        {
                return(TO_DataSource.SequenceFormat.TIMESTAMP.name()); }
            case NUMBER:        {
                return(TO_DataSource.SequenceFormat.NUMBER.name()); }
        }

        // Reached only for the four date formats, since TIMESTAMP and NUMBER have already
        // returned. An empty string here means no sequence was given.
        if (sequenceStr.length() == 0)    returnString.append(" + ? digits");

        return(returnString.toString());
    }

    public static String sequenceToString (Long _sequence, TO_DataSource.SequenceFormat _sequenceFormat) {
        if(_sequence == null)    return(new String());        // If null sequence, always convert to empty string - but typically should check if sequence field null before calling this method, as might be displaying "null" via JLabel etc.

        switch (_sequenceFormat) {
            case TIMESTAMP:    return(ymdhmDateFormat.format(new Date(_sequence)));
            default:        return(_sequence.toString());
        }
    }

    public static Long stringToSequence (String _sequenceStr, TO_DataSource.SequenceFormat _sequenceFormat)
            throws ParseException {
        // Null or empty text gives null, matching sequenceToString, which turns null into empty
        // text.
        if(_sequenceStr == null || _sequenceStr.length() == 0)    return(null);

        switch (_sequenceFormat) {
            case TIMESTAMP:    return(ymdhmDateFormat.parse(_sequenceStr).getTime());        // TIMESTAMP
            // Every format other than TIMESTAMP is parsed as a plain long, including the YYYYMMDD
            // forms.
            default:        return(Long.parseLong(_sequenceStr));                        // NUMBER
        }
    }


    /**
     * Extracts components of sequence (timestamp and numeric)
     */
    private static SequenceComponents extractComponents (Long _sequence, TO_DataSource.SequenceFormat _sequenceFormat)
            throws Exception {
        // Needs a non-null sequence, because Long.toString unboxes it. For date formats, the digit
        // string must be at least as long as the pattern, or substring throws.
        SequenceComponents components = new SequenceComponents();
        String sequenceStr = Long.toString(_sequence);

        String timeFormatString = null;        // Includes all except NUMBER
        switch (_sequenceFormat) {
            case YYYYMMDD:        {
                timeFormatString = new String("yyyyMMdd");
                break; }
            case YYYYMMDDHH:    {
                timeFormatString = new String("yyyyMMddHH");
                break; }
            case YYYYMMDDHHMI:    {
                timeFormatString = new String("yyyyMMddHHmm");
                break; }
            case YYYYMMDDHHMISS:{
                timeFormatString = new String("yyyyMMddHHmmss");
                break; }

            case TIMESTAMP:    {
                components.calendarComp = new GregorianCalendar();
                components.calendarComp.setTimeInMillis(_sequence);
                return(components); }        // If TIMESTAMP, don't need to deal with numeric or string, so return out now
            case NUMBER:    {
                components.numericComp = _sequence;
                return(components); }        // If NUMBER, don't need to deal with calendar, so return out now
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatString);

        // NOTE: timeFormat.parse() only looks for (and checks validity of) single calendar string at start of sequenceStr
        // We want another parse below to only start at position for numeric
        Date date = timeFormat.parse(sequenceStr.substring(0, timeFormatString.length()));    // Only look at portion of string representing date/time
        components.calendarComp = new GregorianCalendar();
        components.calendarComp.setTime(date);

        // Get numeric bit of string (if any)
        int numericCompPrecision = sequenceStr.length() - timeFormatString.length();            // Getting length of numeric portion of string
        // For example, a 13-digit YYYYMMDDHH sequence leaves 3 trailing digits. With no trailing
        // digits, numericComp stays null.
        if (numericCompPrecision > 0) {
            components.numericComp = Long.parseLong(sequenceStr.substring(timeFormatString.length(), timeFormatString.length() + numericCompPrecision));
            components.numericCompPrecision = numericCompPrecision;
        }

        return(components);
    }


    /**
     * Given sequence value, "increments" it by specified length of time and returns the new value.
     * Takes into account the fact that your sequence might be numeric and not actual timestamp.
     * NOTE: _delta given in millis (as natural sequence for TIMESTAMP) but truncated to whole seconds for YYYYMMDD+ formats.
     */
    public static Long incrementSequence (Long _sequence, TO_DataSource.SequenceFormat _sequenceFormat, Long _delta, NumberCompOperation _numberCompOperation) 
            throws Exception {
        // A null sequence gives null.
        if (_sequence == null)        return(null);

        Long newSequence = null;

        switch (_sequenceFormat) {
            case TIMESTAMP:
            case NUMBER:    {
                // The delta is added raw. For NUMBER it counts sequence steps, not milliseconds.
                newSequence = _sequence + _delta;
                break; }

            default:        {
                SequenceComponents components = extractComponents(_sequence, _sequenceFormat);
                // The division happens before the cast, so 90500 ms adds 90 seconds. The calendar
                // rolls the overflow into minutes, hours and days.
                components.calendarComp.add(Calendar.SECOND, (int) (_delta / 1000L));    // Loss of precision (due to cast to int) if time not second-aligned, but accept

                // FLOOR / CEIL replace every digit of the numeric component with 0 / 9, giving the lowest / highest
                // sequence for the new calendar time; LEAVE keeps the numeric component unchanged

                // Getting string with same form as numeric component
                String numericCompStr = new String();
                if (components.numericComp != null) {
                    numericCompStr = components.getNumericCompStr();
                    switch (_numberCompOperation) {
                        case LEAVE:        break;
                        case FLOOR:        numericCompStr = numericCompStr.replaceAll(".", "0");                    break;
                        case CEIL:        numericCompStr = numericCompStr.replaceAll(".", "9");                    break;
                    }
                }

                // The formatted date prefix and the numeric suffix are joined and parsed back into
                // one long.
                newSequence = Long.parseLong(calendarTimeToString (components.calendarComp.getTime(), _sequenceFormat) + numericCompStr);
                break; }
        }

        return(newSequence);
    }


    /**
     * Truncates sequence to specified time granularity (in seconds).
     * Takes into account the fact that your sequence might be numeric and not actual timestamp.
     */
    public static Long truncateSequence (Long _sequence, TO_DataSource.SequenceFormat _sequenceFormat, int _timeGranularitySecs) 
            throws Exception {

        // This runs before the format switch, even for NUMBER, so a null sequence is not accepted
        // here.
        SequenceComponents components = extractComponents(_sequence, _sequenceFormat);

        switch (_sequenceFormat) {
            case YYYYMMDD:
            case YYYYMMDDHH:
            case YYYYMMDDHHMI:
            case YYYYMMDDHHMISS:
            case TIMESTAMP:        {
                // Only 3600 and 60 are handled, and any other granularity leaves the calendar as
                // it is. 3600 falls through and clears minutes, seconds and milliseconds.
                switch (_timeGranularitySecs) {
                    case 3600:        components.calendarComp.set(Calendar.MINUTE, 0);                // Set minutes to 0 if hour granularity
                                    // Fall-thru
                    case   60:        components.calendarComp.set(Calendar.SECOND, 0);                    // Set seconds to 0 if minute granularity
                                    components.calendarComp.set(Calendar.MILLISECOND, 0);
                }
                break; }

            case NUMBER:        return(_sequence);                // Return out now - no need to attempt processing below
        }

        switch (_sequenceFormat) {
            case YYYYMMDD:
            case YYYYMMDDHH:
            case YYYYMMDDHHMI:
            case YYYYMMDDHHMISS: {
                // The numeric suffix is appended unchanged after the date part is truncated.
                return(Long.parseLong(calendarTimeToString (components.calendarComp.getTime(), _sequenceFormat) + components.getNumericCompStr())); }

            case TIMESTAMP:        return(components.calendarComp.getTimeInMillis());
        }

        return(null);        // Should never get here
    }


}
