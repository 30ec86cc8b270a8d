/*
 * Talks to a USB HID device through the hidapi Java binding and models the data the device stores.
 * Command methods open the device by vendor and product ID for each call, write 65-byte reports
 * whose byte 0 is report number 0 and byte 1 a command, usually read one reply whose byte 0 echoes
 * that command, and close the device again, so no connection is held between calls.
 * GetAlmeMexGlobalData pulls the whole data image, AlmeMexGlobalData.ProcessData decodes it into
 * settings, BMI entries and cycles with per-day records, and the static merge methods fold those
 * into sorted, capped lists kept on the PC. A second ID pair addresses the bootloader, which is
 * used for querying, erasing and programming firmware and graphics memory after
 * SetAlmeMexFirmwareMode. The constructor loads the native HID library that the HIDManager calls
 * rely on.
 */
package renrodor;

import com.codeminders.hidapi.ClassPathLibraryLoader;
import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class Connector {

    /**
     * Number of day slots per cycle: ProcessData reads this many 6-byte day records after each
     * cycle header, which is 600 bytes per cycle.
     */
    public static final int MAX_CYCLE_LENGTH = 100;
    public static final int MAX_PREVIEW_CYCLES = 1;
    public static final int E_MAXDAYS = 48;
    /**
     * Days added to each nonzero stored BMI date value on top of the calendar base set in
     * ProcessData; a stored value of 1 moves the date 36501 days forward from that base.
     */
    public static final int BMI_DATE_OFFSET = 36500;

    /**
     * Orders BMI entries oldest first by acquisition_date; equal instants compare as 0, so
     * Collections.sort keeps their relative order.
     */
    public static class BMIEntryComparatorDateAsc implements Comparator<BMIEntry> {

        @Override
        public int compare(BMIEntry be1, BMIEntry be2) {
            Calendar c1 = be1.acquisition_date;
            Calendar c2 = be2.acquisition_date;
            if (c1.before(c2)) {
                return -1;
            } else if (c1.after(c2)) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Newest first; GetAndMergeBMIFromGlobalData sorts with it so that trimming from the end of
     * the list drops the oldest entries.
     */
    public static class BMIEntryComparatorDateDesc implements Comparator<BMIEntry> {

        @Override
        public int compare(BMIEntry be1, BMIEntry be2) {
            Calendar c1 = be1.acquisition_date;
            Calendar c2 = be2.acquisition_date;
            if (c2.before(c1)) {
                return -1;
            } else if (c2.after(c1)) {
                return 1;
            }
            return 0;
        }
    }
    /**
     * Number of cycle records in the device image; AlmeMexGlobalData.cycle has this many slots and
     * ProcessData fills all of them.
     */
    public static final int MAX_CYCLES = 12;
    /**
     * Upper bound on the cycles returned by GetAndMergeCyclesFromGlobalData; the lowest cycle
     * numbers beyond it are dropped.
     */
    public static final int MAX_CYCLES_PC = 60;
    /**
     * Number of BMI date slots and of weight slots in the device image, read as two consecutive
     * arrays of 2-byte values.
     */
    public static final int MAX_BMI_ENTRIES = 60;
    /**
     * Upper bound on merged BMI entries; the oldest entries beyond it are dropped.
     */
    public static final int MAX_BMI_ENTRIES_PC = 60;
    public static final int BMI_RATE_WEEKLY = 7;
    public static final int BMI_RATE_MONTHLY = 30;
    public static final int CYCLE_DATA_INVALID = 0;
    public static final int CYCLE_DATA_VALID = 1;
    public static final int CYCLE_DATA_NOT_ACTIVE = 2;
    public static final int NO_ACTIVE_CYCLE = 255;
    public static final int ERROR_NO_ACTIVE_CYCLE = -1;
    public static final int ERROR_TEMP_ALREADY_MEASURED = -2;
    public static final int ERROR_OUTSIDE_WINDOW = -3;
    public static final int TEMPERATURE_OK = 1;
    public static final int ALMEMEX_MODE_KINDERWUNSCH = 1;
    public static final int ALMEMEX_MODE_VERHUETUNG = 2;
    public static final int ALMEMEX_MODE_SENSIPLAN = 3;
    public static final String SYMBOL_BLUTUNG = "A";
    public static final int SYMBOL_BLUTUNG_POSITION = 1;
    public static final String SYMBOL_GV_UNGESCH = "B";
    public static final String SYMBOL_PMS = "C";
    public static final int SYMBOL_PMS_POSITION = 5;
    public static final String SYMBOL_EISPRUNG = "D";
    public static final int SYMBOL_EISPRUNG_POSITION = 3;
    public static final String SYMBOL_GLAS = "E";
    public static final String SYMBOL_LEERZEICHEN = "F";
    public static final String SYMBOL_GV_GESCH = "G";
    public static final String SYMBOL_ZW_BLUTUNG = "H";
    public static final int SYMBOL_ZW_BLUTUNG_POSITION = 1;
    public static final String SYMBOL_LH_POSITIV = "I";
    public static final String SYMBOL_LH_NEGATIV = "J";
    public static final String SYMBOL_ZERVIX_0 = "K";
    public static final String SYMBOL_ZERVIX_t = "L";
    public static final String SYMBOL_ZERVIX_f = "M";
    public static final String SYMBOL_ZERVIX_S = "N";
    public static final String SYMBOL_ZERVIX_Sp = "O";
    public static final String SYMBOL_SCHWANGER = "P";
    public static final String SYMBOL_ZERVIX_SplusH = "Q";
    /**
     * A raw temperature of 0, which CreateTemperature turns into 0.0 because it does not have four
     * digits.
     */
    public static final int NO_MEASUREMENT = 0x0000;

    //Definition der Flags in einem Tag
    public static final int FLAG_STOERUNG_PARTY = 0x0001;
    public static final int FLAG_STOERUNG_KRANKHEIT = 0x0002;
    public static final int FLAG_STOERUNG_SCHLAF = 0x0004;
    public static final int FLAG_STOERUNG_STRESS = 0x0008;
    public static final int FLAG_STOERUNG_REISE = 0x0010;
    public static final int FLAG_STOERUNG_SONST = 0x0020;
    public static final int FLAG_STOERUNG_MEDIKAMENT = 0x0040;
    /**
     * Covers the seven disturbance bits 0x0001 to 0x0040, giving 0x007F; CreateFlags tests each
     * bit separately rather than through this mask.
     */
    public static final int MASKE_STOERUNG = 0x007F;
    public static final int FLAG_LH_POSITIV = 0x1000;
    public static final int FLAG_LH_NEGATIV = 0x2000;
    public static final int FLAG_BLUTUNG = 0x4000;
    public static final int FLAG_ZWISCHENBLUTUNG = 0x8000;
    public static final int FLAG_GV_UNGESCHUETZT = 0x0100;
    public static final int FLAG_GV_GESCHUETZT = 0x0200;
    public static final int FLAG_MITTELSCHMERZ_POSITIV = 0x0400;
    public static final int FLAG_MITTELSCHMERZ_NEGATIV = 0x0800;
    //Definition der Flags im Sensi-Daten-Block: Zervix-Symptome
    public static final int FLAG_ZX_0 = 0x0001;
    public static final int FLAG_ZX_t = 0x0002;
    public static final int FLAG_ZX_f = 0x0004;
    public static final int FLAG_ZX_S = 0x0008;
    public static final int FLAG_ZX_Splus = 0x0010;
    /**
     * 0x201F is the five cervix bits 0x0001 to 0x0010 plus the separate S+H bit 0x2000 defined
     * further down.
     */
    public static final int MASK_ZX = 0x201F;
    //Definition der Flags im Sensi-Daten-Block: Muttermund-Formen
    public static final int FLAG_MUMU_HART = 0x0020;
    public static final int FLAG_MUMU_WEICH = 0x0040;
    public static final int FLAG_MUMU_TIEF = 0x0080;
    public static final int FLAG_MUMU_MITTEL = 0x0100;
    public static final int FLAG_MUMU_HOCH = 0x0200;
    public static final int FLAG_MUMU_GESCHLOSSEN = 0x0400;
    public static final int FLAG_MUMU_LEICHT_GEOEFFNET = 0x0800;
    public static final int FLAG_MUMU_GEOEFFNET = 0x1000;
    /**
     * 0x1FE0 combines the eight cervix form, position and opening bits from 0x0020 to 0x1000.
     */
    public static final int MASK_MUMU = 0x1FE0;
    /**
     * Sits above the form bits at 0x2000; CreateSensiFlags checks it before the other cervix bits
     * and adds the chosen one on top of it.
     */
    public static final int FLAG_ZX_SplusH = 0x2000;
    //Definition der Flags für die Messstelle
    public static final int FLAG_ORAL = 1;
    public static final int FLAG_VAGINAL = 2;
    public static final int FLAG_REKTAL = 4;

    /**
     * Orders cycles by start date, earliest first; CycleStartDate must be set on both cycles, as
     * ProcessData does for every cycle it reads.
     */
    public static class CycleTypeComparatorDateAsc implements Comparator<CycleType> {

        @Override
        public int compare(CycleType ct1, CycleType ct2) {
            Calendar c1 = ct1.CycleStartDate;
            Calendar c2 = ct2.CycleStartDate;
            if (c1.before(c2)) {
                return -1;
            } else if (c1.after(c2)) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Latest start date first, the mirror of the ascending comparator.
     */
    public static class CycleTypeComparatorDateDesc implements Comparator<CycleType> {

        @Override
        public int compare(CycleType ct1, CycleType ct2) {
            Calendar c1 = ct1.CycleStartDate;
            Calendar c2 = ct2.CycleStartDate;
            if (c2.before(c1)) {
                return -1;
            } else if (c2.after(c1)) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Orders by CycleNumber ascending: -1 when the first number is smaller, so comparing 3 with 7
     * gives -1.
     */
    public static class CycleTypeComparatorIDAsc implements Comparator<CycleType> {

        @Override
        public int compare(CycleType ct1, CycleType ct2) {
            int ci1 = ct1.CycleNumber;
            int ci2 = ct2.CycleNumber;
            return (ci2 > ci1) ? -1 : (ci2 == ci1) ? 0 : 1;
        }
    }

    /**
     * Orders by CycleNumber descending: comparing 7 with 3 gives -1.
     * GetAndMergeCyclesFromGlobalData uses it so the highest numbers come first and trimming from
     * the end drops the lowest.
     */
    public static class CycleTypeComparatorIDDesc implements Comparator<CycleType> {

        @Override
        public int compare(CycleType ct1, CycleType ct2) {
            int ci1 = ct1.CycleNumber;
            int ci2 = ct2.CycleNumber;
            return (ci1 > ci2) ? -1 : (ci1 == ci2) ? 0 : 1;
        }
    }

    /**
     * One day of a cycle as read from the device: three raw 16-bit words (temperature, flags,
     * sensi_flags) plus fields derived from them by CreateTemperature, CreateFlags and
     * CreateSensiFlags, which ProcessData calls right after setting each raw word.
     */
    public static class DayDataType implements Serializable {

        private static final long serialVersionUID = 5496732185241810688L;
        public int temperature; // interne Temperaturwert
        public double dbl_temperature;
        // Lesbare Temperatur, aus der internen
        public int flags; // Bitcodierte Flags
        // Bitdefinition:
        // 00-00: Partystoerung
        // 00-01: Krankheitsstoerung
        // 00-02: Schlafstoerung
        // 00-03: Stress
        // 00-04: auf Reisen
        // 00-05: sonstige Stoerung
        // 00-06: Medikamenteneinnahme
        // 00-08: Ungeschuetzter Geschlechtsverkehr
        // 00-09: Geschuetzter Geschlechtsverkehr
        // 00-10: Mittelschmerz positiv
        // 00-11: Mittelschmerz negativ
        // 00-12: LH positiv
        // 00-13: LH negativ
        // 00-14: Blutung
        // 00-15: Zwischenblutung
        public int stoerung; // Stoerungsgruende
        /**
         * These derived fields hold the matching FLAG_ constant itself, not 0 or 1, and stay 0
         * when none of their bits is set.
         */
        public int lh; // LH Symbole
        public int blutung; // Blutungswerte
        public int gv; // Ungeschuetzter/geschuetzter Verkehr
        public int mittelschmerz; // Mittelschmerz
        // Aus den Messwerten (mehr zu verstehen, weniger Platz)
        public int sensi_flags; // Zervixsymptome und Muttermundform
        // Bitdefinition:
        // 00-00: Zervix 0
        // 00-01: Zervix t
        // 00-02: Zervix f
        // 00-03: Zervix S
        // 00-04: Zervix S+
        // 00-05: Muttermundform hart
        // 00-06: Muttermundform weich
        // 00-07: Muttermundlage tief
        // 00-08: Muttermundlage mittel
        // 00-09: Muttermundlage hoch
        // 00-10: Muttermundoeffnung geschlossen
        // 00-11: Muttermundoeffnung leicht geoeffnet
        // 00-12: Muttermundoeffnung geoeffnet
        // 00-13: Zervix S+H
        public int zervix; // Zervix -Flags
        public int mutterMundHaerte; // MuMu-Formen
        public int mutterMundOeffnung; // MuMu-Oeffnungen
        public int mutterMundLage; // MuMu-Lage

        /**
         * Turns the raw integer into degrees by placing a decimal point after the first two digits
         * when it has exactly four digits: 3652 becomes "36.52" and then 36.52. Any other length
         * leaves dbl_temperature as the raw value converted to double, so 0 gives 0.0 and 365
         * gives 365.0.
         */
        public void CreateTemperature() {

            try {
                dbl_temperature = (double) temperature;
                String str_temperature = Integer.toString(temperature);
                if (str_temperature.length() == 4) {
                    str_temperature = str_temperature.substring(0, 2) + "."
                            + str_temperature.substring(2);
                    try {
                        dbl_temperature = Double.parseDouble(str_temperature);
                    } catch (Exception ex) {
                        dbl_temperature = 0.0d;
                    }
                }
            } catch (Exception ex) {
                dbl_temperature = 0.0d;
            }

        }

        /**
         * Splits the flags word into the stoerung, lh, blutung, gv and mittelschmerz fields. The
         * checks run in a fixed order and each later match overwrites an earlier one, so when
         * several bits of a group are set the last one checked wins: flags 0x0005 leaves stoerung
         * at 0x0004, and 0x3000 leaves lh at FLAG_LH_NEGATIV. Fields are only ever set here, never
         * cleared.
         */
        public void CreateFlags() {
            try {
                // ProcessData assembles flags from two unsigned bytes, so the value is 0 to 0xFFFF
                // and this test only excludes an empty word.
                if (flags > 0) {
                    if ((flags & Connector.FLAG_STOERUNG_PARTY) == Connector.FLAG_STOERUNG_PARTY) {
                        stoerung = Connector.FLAG_STOERUNG_PARTY;
                    }
                    if ((flags & Connector.FLAG_STOERUNG_KRANKHEIT) == Connector.FLAG_STOERUNG_KRANKHEIT) {
                        stoerung = Connector.FLAG_STOERUNG_KRANKHEIT;
                    }
                    if ((flags & Connector.FLAG_STOERUNG_SCHLAF) == Connector.FLAG_STOERUNG_SCHLAF) {
                        stoerung = Connector.FLAG_STOERUNG_SCHLAF;
                    }
                    if ((flags & Connector.FLAG_STOERUNG_STRESS) == Connector.FLAG_STOERUNG_STRESS) {
                        stoerung = Connector.FLAG_STOERUNG_STRESS;
                    }
                    if ((flags & Connector.FLAG_STOERUNG_REISE) == Connector.FLAG_STOERUNG_REISE) {
                        stoerung = Connector.FLAG_STOERUNG_REISE;
                    }
                    if ((flags & Connector.FLAG_STOERUNG_SONST) == Connector.FLAG_STOERUNG_SONST) {
                        stoerung = Connector.FLAG_STOERUNG_SONST;
                    }
                    if ((flags & Connector.FLAG_STOERUNG_MEDIKAMENT) == Connector.FLAG_STOERUNG_MEDIKAMENT) {
                        stoerung = Connector.FLAG_STOERUNG_MEDIKAMENT;
                    }
                    if ((flags & Connector.FLAG_LH_POSITIV) == Connector.FLAG_LH_POSITIV) {
                        lh = Connector.FLAG_LH_POSITIV;
                    }
                    if ((flags & Connector.FLAG_LH_NEGATIV) == Connector.FLAG_LH_NEGATIV) {
                        lh = Connector.FLAG_LH_NEGATIV;
                    }
                    if ((flags & Connector.FLAG_BLUTUNG) == Connector.FLAG_BLUTUNG) {
                        blutung = Connector.FLAG_BLUTUNG;
                    }
                    if ((flags & Connector.FLAG_ZWISCHENBLUTUNG) == Connector.FLAG_ZWISCHENBLUTUNG) {
                        blutung = Connector.FLAG_ZWISCHENBLUTUNG;
                    }
                    if ((flags & Connector.FLAG_GV_UNGESCHUETZT) == Connector.FLAG_GV_UNGESCHUETZT) {
                        gv = Connector.FLAG_GV_UNGESCHUETZT;
                    }
                    if ((flags & Connector.FLAG_GV_GESCHUETZT) == Connector.FLAG_GV_GESCHUETZT) {
                        gv = Connector.FLAG_GV_GESCHUETZT;
                    }
                    if ((flags & Connector.FLAG_MITTELSCHMERZ_POSITIV) == Connector.FLAG_MITTELSCHMERZ_POSITIV) {
                        mittelschmerz = Connector.FLAG_MITTELSCHMERZ_POSITIV;
                    }
                    if ((flags & Connector.FLAG_MITTELSCHMERZ_NEGATIV) == Connector.FLAG_MITTELSCHMERZ_NEGATIV) {
                        mittelschmerz = Connector.FLAG_MITTELSCHMERZ_NEGATIV;
                    }
                }
            } catch (Exception ex) {
            }

        }

        /**
         * Derives zervix and the three cervix form, opening and position fields from sensi_flags.
         * zervix is added to rather than assigned, starting from its current value, so the result
         * depends on the field being 0 beforehand, as it is on each fresh object ProcessData
         * builds.
         */
        public void CreateSensiFlags() {
            try {
                if (sensi_flags > 0) {
                    // The S+H bit is combined with at most one other cervix bit, taken in the
                    // priority 0, t, f, S, S+: 0x2009 gives 0x2000 + 0x0001 = 0x2001, and 0x0006
                    // gives only 0x0002.
                    if ((sensi_flags & Connector.FLAG_ZX_SplusH) == Connector.FLAG_ZX_SplusH) {
                        zervix = Connector.FLAG_ZX_SplusH;
                    }
                    if ((sensi_flags & Connector.FLAG_ZX_0) == Connector.FLAG_ZX_0) {
                        zervix += Connector.FLAG_ZX_0;
                    } else {
                        if ((sensi_flags & Connector.FLAG_ZX_t) == Connector.FLAG_ZX_t) {
                            zervix += Connector.FLAG_ZX_t;
                        } else {
                            if ((sensi_flags & Connector.FLAG_ZX_f) == Connector.FLAG_ZX_f) {
                                zervix += Connector.FLAG_ZX_f;
                            } else {
                                if ((sensi_flags & Connector.FLAG_ZX_S) == Connector.FLAG_ZX_S) {
                                    zervix += Connector.FLAG_ZX_S;
                                } else {
                                    if ((sensi_flags & Connector.FLAG_ZX_Splus) == Connector.FLAG_ZX_Splus) {
                                        zervix += Connector.FLAG_ZX_Splus;
                                    }
                                }
                            }
                        }
                    }
                    // Hardness, opening and position each keep the last matching bit of their
                    // group, as in CreateFlags; with both 0x0020 and 0x0040 set, mutterMundHaerte
                    // ends up as FLAG_MUMU_WEICH.
                    if ((sensi_flags & Connector.FLAG_MUMU_HART) == Connector.FLAG_MUMU_HART) {
                        mutterMundHaerte = Connector.FLAG_MUMU_HART;
                    }
                    if ((sensi_flags & Connector.FLAG_MUMU_WEICH) == Connector.FLAG_MUMU_WEICH) {
                        mutterMundHaerte = Connector.FLAG_MUMU_WEICH;
                    }
                    if ((sensi_flags & Connector.FLAG_MUMU_GESCHLOSSEN) == Connector.FLAG_MUMU_GESCHLOSSEN) {
                        mutterMundOeffnung = Connector.FLAG_MUMU_GESCHLOSSEN;
                    }
                    if ((sensi_flags & Connector.FLAG_MUMU_LEICHT_GEOEFFNET) == Connector.FLAG_MUMU_LEICHT_GEOEFFNET) {
                        mutterMundOeffnung = Connector.FLAG_MUMU_LEICHT_GEOEFFNET;
                    }
                    if ((sensi_flags & Connector.FLAG_MUMU_GEOEFFNET) == Connector.FLAG_MUMU_GEOEFFNET) {
                        mutterMundOeffnung = Connector.FLAG_MUMU_GEOEFFNET;
                    }
                    if ((sensi_flags & Connector.FLAG_MUMU_TIEF) == Connector.FLAG_MUMU_TIEF) {
                        mutterMundLage = Connector.FLAG_MUMU_TIEF;
                    }
                    if ((sensi_flags & Connector.FLAG_MUMU_MITTEL) == Connector.FLAG_MUMU_MITTEL) {
                        mutterMundLage = Connector.FLAG_MUMU_MITTEL;
                    }
                    if ((sensi_flags & Connector.FLAG_MUMU_HOCH) == Connector.FLAG_MUMU_HOCH) {
                        mutterMundLage = Connector.FLAG_MUMU_HOCH;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * One cycle record as decoded by ProcessData from a 24-byte header followed by
     * MAX_CYCLE_LENGTH day records. The start date is kept both as a Calendar and as a dd/MM/yyyy
     * string, and the string is used together with CycleNumber to recognise the same cycle when
     * merging.
     */
    public static class CycleType implements Serializable {

        private static final long serialVersionUID = -6736741271695669010L;
        public int CycleNumber; // 0 = invalid
        public int CycleState; // vgl. CYCLE_DATA...
        public Calendar CycleStartDate; // Datum des ersten valid. Meastags
        /**
         * ProcessData formats this as dd/MM/yyyy. GetAndMergeCyclesFromGlobalData compares it with
         * equals, so two cycles with the same number but different start days count as distinct.
         */
        public String CycleStartDateStr;
        /**
         * Day, month and year as stored on the device; the year is a two-digit value plus 2000,
         * and the month is 1-based and converted to Calendar's 0-based month when CycleStartDate
         * is built.
         */
        public int CycleStartDay;
        public int CycleStartMonth;
        public int CycleStartYear;
        public int MeasTime; // Einzustellende Messzeit des ersten Tages im
        // Zyklus
        public int MeasPlace; // Messort mit Flag-defines
        public int SensiZervixUsed; // TRUE, wenn die Zervix im Kinderwunsch-
        // Modus dokumentiert wurde
        public int PostPill; // TRUE, wenn erster Messtag nach Einnahme der
        // Pille
        public int Length; // Zyklusdauer
        public int HL; // Hoch'-Phase (NFP)
        public int LH; // LH und V-Tag (NFP)
        public int F0; // Anzahl der durch den Sensiplan angegebenen Tage,
        // die zur F0- Bestimmung beitragen.
        public int F1; // Anzahl der durch den Sensiplan angegebenen Tage,
        // die zur F1- Bestimmung beitragen.
        public int FH; // Anzahl der durch den Sensiplan angegebenen Tage,
        // die zur 'F>0' - Bestimmung beitragen.
        public int Pregnant; // Gibt an, ob der aktuelle Zyklus von einer
        // Schwangerschaft betroffen ist
        public int[] reserved = new int[3]; // Reserviert
        public int time_changed; // Gibt an, ob die Messzeit vom Benutzer
        // veraendert wurde.
        public int zervix_mode; // Gibt an, ob die Zervix 1x bewertet werden
        // muss (1)
        public DayDataType dayData[] = new DayDataType[Connector.MAX_CYCLE_LENGTH];

        public Integer getCycleNumber() {
            return CycleNumber;
        }

        public String getCycleStartDateStr() {
            return CycleStartDateStr;
        }
    }

    /**
     * A single weight reading with its date; bmi is not derived automatically and only changes
     * through setBMI.
     */
    public static class BMIEntry implements Serializable {

        private static final long serialVersionUID = -1859705782780206352L;
        /**
         * Defaults to the moment of construction; ProcessData replaces it with the decoded date.
         */
        public Calendar acquisition_date = new GregorianCalendar(); // Uint16
        // Datum
        // Tage
        // ab
        // RefDate
        public int acquisition_body_weight; // Uint16 Gewicht des Benutzers
        /**
         * Body-mass index rounded to one decimal by setBMI, or 0.0 when weight or height is
         * missing.
         */
        public double bmi;

        public Calendar getDate() {
            return acquisition_date;
        }

        public void setDate(Calendar date) {
            this.acquisition_date = date;
        }

        public int getWeight() {
            return acquisition_body_weight;
        }

        public void setWeight(int weight) {
            this.acquisition_body_weight = weight;
        }

        public double getBMI() {
            return bmi;
        }

        /**
         * Takes the weight in tenths of a kilogram and the height in centimetres, as the divisions
         * by 10 and 100 show. For example, weight 650 and height 170 give 65.0 / (1.7 × 1.7) ≈
         * 22.49, which is formatted to "22.5" and parsed back. Either value at or below zero
         * yields 0.0.
         */
        public void setBMI(int weight, int bodyHeight) {
            try {
                if ((weight <= 0) | (bodyHeight <= 0)) {
                    bmi = 0.0d;
                    return;
                }
                Double heightM = (double) bodyHeight / (double) 100;
                Double weightKg = (double) weight / (double) 10;
                Double val = weightKg / (heightM * heightM);
                // Rounding goes through DecimalFormat with '.' forced as the separator, so
                // Double.parseDouble can read the string whatever decimal mark the default locale
                // uses; the default rounding mode of DecimalFormat is half-even.
                DecimalFormat df = new DecimalFormat("#0.0");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(' ');
                df.setDecimalFormatSymbols(symbols);
                String strVal = df.format(val);
                bmi = Double.parseDouble(strVal);
            } catch (Exception ex) {
                ex.printStackTrace();
                bmi = 0.0d;
            }
        }
    }

    /**
     * BMI settings plus the entries. After ProcessData the list holds only slots with a real date,
     * in device slot order; after the merge it is sorted newest first.
     */
    public static class BMIData implements Serializable {

        // Enthaelt Informationen zur BMI Datenauswertung
        private static final long serialVersionUID = -8178245351016756109L;
        public int current_entry; // Count zeigt auf den Eintrag in
        // bmi_entries[], in welchem das aktuellste BMI
        // gespeichert wurde
        public int acquisition_rate; // Definiert die Erfassungsrate
        // (Woche/Monat)
        public int reminder_active; // Reminder TRUE/FALSE
        public int body_height; // Koerpergroesse in cm als Grundlage
        // zur BMI Berechnung mit Gewicht
        public List<BMIEntry> bmiEntries = new ArrayList<BMIEntry>();
    }

    // Enthält Daten des Almemex-Geräts
    public static class AlmeMexDeviceData implements Serializable {

        private static final long serialVersionUID = -6052445945767857284L;
        public int structure_magic_number; //Uint16 Konstante zur Erkennung ungültiger Daten
        public int display_backlight_level; //Uint16 Nachtlicht
        public int first_time_use; //Uint8 0 oder 1
        public int language; //Uint8
        public int almemex_mode; //Uint8
        public int time_date_format; //Uint8
        public int measurement_time_frame_LED; //Uint8
        public int alarm_time_minutes; //Uint8
        public int alarm_time_hours; //Uint8
        public int alarm_active; //Uint8 (0 = aus/1 = an)
        public int alarm_snooze; //Uint8 (0 = aus/1 = an)
        public int alarm_cycle; //Uint8
        public int alarm_days; //Uint8
        public int measure_tone_enable; //Uint8 (0 = aus/1 = an)
        public int button_tone_enable; //Uint8 (0 = aus/1 = an)
        public int show_help_button; //Uint8 (0 = aus/1 = an)
        public int show_cosmetic_tips; //Uint8 (0 = aus/1 = an)
        public int show_pms_tips; //Uint8 (0 = aus/1 = an)
        public int display_inactive_timeout; //uint8 inactivity timeout
        public int current_cycle; //Uint8 current cycle
        public int security_pin_enabled; //uint8 Pincode Zugang, 0 = aus/1 = an
        /**
         * Four single-byte digits taken from image bytes 23 to 26.
         */
        public int[] security_pin = new int[4]; //uint8 Pincode-Ziffern
        /**
         * Built from the stamp_ fields below. Seconds and milliseconds stay at the time of
         * decoding, because Calendar.set with five fields leaves them untouched.
         */
        public Calendar stamp_date; // Zeitstempel der letzten Messung
        public int stamp_year;
        public int stamp_month;
        public int stamp_day;
        public int stamp_hour;
        public int stamp_minute;
        public int estimated_length_of_current_cycle; //Uint8
        public int[] reserved = new int[15]; //Uint8 reserviert
    }

    /**
     * Decoded form of the full device image returned by GetAlmeMexGlobalData; only ProcessData
     * fills the fields, and cycle holds nulls until then.
     */
    public static class AlmeMexGlobalData implements Serializable {

        // Enthält Globaldaten des Almemex-Geräts
        private static final long serialVersionUID = -430530432355389303L;
        public AlmeMexDeviceData almeMexDeviceData = new AlmeMexDeviceData();
        public BMIData bmiDATA;
        public CycleType cycle[] = new CycleType[MAX_CYCLES];

        //Erstelle das AlmeMex-Objekt aus den von dem Gerät empfangenen Daten
        public boolean ProcessData(byte[] data) {
            try {
                // Image layout walked here: bytes 0–32 are settings, 33–47 are not read, 48–51 are
                // the BMI header, 52–171 are sixty 2-byte BMI dates and 172–291 sixty 2-byte
                // weights. From byte 292 come twelve cycles of 24 header bytes plus 100 six-byte
                // days, 624 bytes each, so the image needs at least 292 + 12 × 624 = 7780 bytes.
                // Multi-byte values are little-endian, and a shorter array throws out of bounds,
                // which is caught and returns false with the object partly filled.
                int offset = 0;
                // Low byte first: data[0] = 0x34 and data[1] = 0x12 give 0x1234.
                almeMexDeviceData.structure_magic_number = ((data[1] & 0xFF) << 8) + ((data[0] & 0xFF) << 0);
                //Einstellungen

                almeMexDeviceData.display_backlight_level = ((data[3] & 0xFF) << 8) + ((data[2] & 0xFF) << 0);
                almeMexDeviceData.first_time_use = data[4] & 0xFF;
                almeMexDeviceData.language = data[5] & 0xFF;
                almeMexDeviceData.almemex_mode = data[6] & 0xFF;
                almeMexDeviceData.time_date_format = data[7] & 0xFF;
                almeMexDeviceData.measurement_time_frame_LED = data[8] & 0xFF;
                almeMexDeviceData.alarm_time_minutes = data[9] & 0xFF;
                almeMexDeviceData.alarm_time_hours = data[10] & 0xFF;
                almeMexDeviceData.alarm_active = data[11] & 0xFF;
                almeMexDeviceData.alarm_snooze = data[12] & 0xFF;
                almeMexDeviceData.alarm_cycle = data[13] & 0xFF;
                almeMexDeviceData.alarm_days = data[14] & 0xFF;
                almeMexDeviceData.measure_tone_enable = data[15] & 0xFF;
                almeMexDeviceData.button_tone_enable = data[16] & 0xFF;
                almeMexDeviceData.show_help_button = data[17] & 0xFF;
                almeMexDeviceData.show_cosmetic_tips = data[18] & 0xFF;
                almeMexDeviceData.show_pms_tips = data[19] & 0xFF;
                almeMexDeviceData.display_inactive_timeout = data[20] & 0xFF;
                almeMexDeviceData.current_cycle = data[21] & 0xFF;
                almeMexDeviceData.security_pin_enabled = data[22] & 0xFF;
                almeMexDeviceData.security_pin[0] = data[23] & 0xFF;
                almeMexDeviceData.security_pin[1] = data[24] & 0xFF;
                almeMexDeviceData.security_pin[2] = data[25] & 0xFF;
                almeMexDeviceData.security_pin[3] = data[26] & 0xFF;
                almeMexDeviceData.stamp_year = data[27] & 0xFF;
                // The year is stored as years past 2000.
                almeMexDeviceData.stamp_year += 2000;
                almeMexDeviceData.stamp_month = data[28] & 0xFF;
                almeMexDeviceData.stamp_day = data[29] & 0xFF;
                almeMexDeviceData.stamp_hour = data[30] & 0xFF;
                almeMexDeviceData.stamp_minute = data[31] & 0xFF;
                almeMexDeviceData.stamp_date = new GregorianCalendar();
                // The month is stored 1-based and Calendar months are 0-based, hence the minus
                // one.
                almeMexDeviceData.stamp_date.set(almeMexDeviceData.stamp_year, (almeMexDeviceData.stamp_month - 1), almeMexDeviceData.stamp_day, almeMexDeviceData.stamp_hour, almeMexDeviceData.stamp_minute);
                almeMexDeviceData.estimated_length_of_current_cycle = data[32] & 0xFF;

                //BMI
                bmiDATA = new BMIData();
                bmiDATA.current_entry = data[48] & 0xFF;
                bmiDATA.acquisition_rate = data[49] & 0xFF;
                bmiDATA.reminder_active = data[50] & 0xFF;
                // The height is a single byte here, so it can only be 0 to 255 cm.
                bmiDATA.body_height = data[51] & 0xFF;
                // The BMI dates start right after the four header bytes; offset then advances
                // through the date array, the weight array and the cycles, in that order.
                offset = 52;
                BMIEntry[] bmiEntries = new BMIEntry[Connector.MAX_BMI_ENTRIES];
                //BMI Datum
                int intDateOffset;
                Calendar tempCalendar;
                for (int i = 0; i < Connector.MAX_BMI_ENTRIES; i++) {
                    intDateOffset = ((data[offset + 1] & 0xFF) << 8)
                            + ((data[offset] & 0xFF) << 0);
                    //BMI Datum offset
                    tempCalendar = new GregorianCalendar();
                    // With a lenient Calendar, day -1 of January 1900 rolls back into December of
                    // the previous year; the time of day stays at the moment the calendar was
                    // created.
                    tempCalendar.set(1900, 0, -1);
                    // A stored 0 keeps the base date, which the filter below treats as an empty
                    // slot; any other value n adds n + 36500 days.
                    if (intDateOffset > 0) {
                        tempCalendar.add(Calendar.DAY_OF_MONTH, intDateOffset + Connector.BMI_DATE_OFFSET);
                    }
                    bmiEntries[i] = new BMIEntry();
                    bmiEntries[i].acquisition_date = tempCalendar;
                    offset += 2;

                }
                //BMI Gewicht
                for (int i = 0; i < Connector.MAX_BMI_ENTRIES; i++) {
                    bmiEntries[i].acquisition_body_weight = ((data[offset + 1] & 0xFF) << 8)
                            + ((data[offset] & 0xFF) << 0);
                    offset += 2;
                }
                //BMI in die Liste eintragen
                Calendar refCalendar = new GregorianCalendar();
                refCalendar.set(1900, 0, -1);
                for (BMIEntry entry : bmiEntries) {
                    if (entry.acquisition_date.after(refCalendar)) {
                        // The BMI is computed from the single-byte height read above; a zero
                        // height leaves bmi at 0.0.
                        entry.setBMI(entry.getWeight(), bmiDATA.body_height);
                        bmiDATA.bmiEntries.add(entry);

                    }
                }
                //Cycles
                for (int i = 0; i < Connector.MAX_CYCLES; i++) {

                    // Each cycle header is 24 bytes: the number (2), state, start day, month and
                    // year, the measuring time (2), twelve single-byte fields, and three reserved
                    // bytes at 20–22. Byte 23 is passed over by the offset += 24 below.
                    cycle[i] = new CycleType();
                    // The other cycle header bytes are read without & 0xFF, so byte values 0x80–0xFF
                    // come out negative here, unlike the settings and day fields.
                    cycle[i].CycleNumber = ((data[offset + 1] & 0xFF) << 8) + ((data[offset] & 0xFF) << 0);
                    cycle[i].CycleState = data[offset + 2];
                    cycle[i].CycleStartDay = data[offset + 3];
                    cycle[i].CycleStartMonth = data[offset + 4];
                    cycle[i].CycleStartYear = data[offset + 5];
                    cycle[i].CycleStartYear += 2000;
                    cycle[i].CycleStartDate = new GregorianCalendar();
                    cycle[i].CycleStartDate.set(cycle[i].CycleStartYear,
                            (cycle[i].CycleStartMonth - 1),
                            cycle[i].CycleStartDay);
                    // The dd/MM/yyyy string is what the cycle merge compares, so changing this
                    // pattern changes which stored cycles count as the same.
                    SimpleDateFormat sdf_CycleStartDate = new SimpleDateFormat(
                            "dd/MM/yyyy");
                    cycle[i].CycleStartDateStr = sdf_CycleStartDate
                            .format(cycle[i].CycleStartDate.getTime());
                    // The measuring time is the only little-endian 16-bit value in the header
                    // after the cycle number.
                    cycle[i].MeasTime = ((data[offset + 7] & 0xFF) << 8)
                            + ((data[offset + 6] & 0xFF) << 0);
                    cycle[i].MeasPlace = data[offset + 8];
                    cycle[i].SensiZervixUsed = data[offset + 9];
                    cycle[i].PostPill = data[offset + 10];
                    cycle[i].Length = data[offset + 11];
                    cycle[i].HL = data[offset + 12];
                    cycle[i].LH = data[offset + 13];
                    cycle[i].F0 = data[offset + 14];
                    cycle[i].F1 = data[offset + 15];
                    cycle[i].FH = data[offset + 16];
                    cycle[i].Pregnant = data[offset + 17];
                    cycle[i].time_changed = data[offset + 18];
                    cycle[i].zervix_mode = data[offset + 19];
                    cycle[i].reserved[0] = data[offset + 20];
                    cycle[i].reserved[1] = data[offset + 21];
                    cycle[i].reserved[2] = data[offset + 22];
                    offset += 24;
                    //DayData
                    for (int x = 0; x < Connector.MAX_CYCLE_LENGTH; x++) {

                        cycle[i].dayData[x] = new DayDataType();
                        cycle[i].dayData[x].temperature = ((data[offset + 1] & 0xFF) << 8)
                                + ((data[offset] & 0xFF) << 0);
                        cycle[i].dayData[x].CreateTemperature();
                        cycle[i].dayData[x].flags = ((data[offset + 3] & 0xFF) << 8)
                                + ((data[offset + 2] & 0xFF) << 0);
                        cycle[i].dayData[x].CreateFlags();
                        cycle[i].dayData[x].sensi_flags = ((data[offset + 5] & 0xFF) << 8)
                                + ((data[offset + 4] & 0xFF) << 0);
                        cycle[i].dayData[x].CreateSensiFlags();
                        offset += 6;

                    }
                }

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

    }

    // Antwortdaten der Bootloader-Abfrage
    public static class AlmeMexFirmwareQueryData implements Serializable {

        private static final long serialVersionUID = 470129055680344505L;
        public int command;
        public int packetDataFieldSize;
        public int bytesPerAddress;
        public int type1;
        public int address1;
        public int length1;
    }

    public static class AlmeMexFirmwareQuery implements Serializable {

        private static final long serialVersionUID = 5700808595432161999L;
        /**
         * Created together with the wrapper and filled in place by ProcessData.
         */
        public AlmeMexFirmwareQueryData almeMexFirmwareQueryData = new AlmeMexFirmwareQueryData();

        //Erstelle das Abfrage-Objekt aus den vom Bootloader empfangenen Daten
        public boolean ProcessData(byte[] data) {
            // Reads reply bytes 0 to 11 in order; a shorter array throws, the exception is printed
            // and false is returned, leaving the earlier fields set.
            try {
                almeMexFirmwareQueryData.command = data[0] & 0xFF;
                almeMexFirmwareQueryData.packetDataFieldSize = data[1] & 0xFF;
                almeMexFirmwareQueryData.bytesPerAddress = data[2] & 0xFF;
                almeMexFirmwareQueryData.type1 = data[3] & 0xFF;
                // Adresse und Laenge als Little-Endian uint32
                almeMexFirmwareQueryData.address1 = 0;
                // Each byte is masked to a long and shifted by 8 × i, so bytes 00 10 00 00 give
                // 0x1000 = 4096; the compound += narrows the long sum back to int.
                for (int i = 0; i < 4; i++) {
                    almeMexFirmwareQueryData.address1 += (data[4 + i] & 0xFFL) << (8 * i);
                }
                almeMexFirmwareQueryData.length1 = 0;
                for (int i = 0; i < 4; i++) {
                    almeMexFirmwareQueryData.length1 += (data[8 + i] & 0xFFL) << (8 * i);
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Vendor and product ID pair of the device in normal mode; every data command opens the device
     * by these.
     */
    private static final int CY_VID = 0x04D8;
    private static final int CY_PID = 0xF81A;
    /**
     * Second pair, under which the bootloader is opened for firmware and graphics updates and
     * probed by the firmware-mode checks.
     */
    private static final int CY_VID_FIRM = 0x04D8;
    private static final int CY_PID_FIRM = 0xF808;
    /**
     * Command bytes go into report byte 1. Replies are checked by comparing byte 0 of the response
     * with the same value, and the RESPONSE_ constants carry the same values as their commands.
     */
    private static final byte cmd_GET_TIME_AND_DATE = (byte) 0x71;
    private static final byte cmd_SET_TIME_AND_DATE = (byte) 0x72;
    private static final byte cmd_SET_SCREEN_STATE = (byte) 0x73;
    private static final byte cmd_EXECUTE_ALGORITHM = (byte) 0x75;
    private static final byte cmd_GET_SERIAL_NUMBER = (byte) 0x77;
    /**
     * Same value as the literal 0xAF written by DeleteDeviceData.
     */
    private static final int cmd_RESET = 0xAF;
    private static final byte cmd_INIT_SCREENSHOT = (byte) 0x81;
    private static final byte cmd_GET_SCREENSHOT_DATA = (byte) 0x82;
    private static final byte cmd_INIT_DATA_TRANSFER = (byte) 0x91;
    private static final byte cmd_GET_DATA = (byte) 0x92;
    private static final byte cmd_GET_DATA_LENGTH = (byte) 0x94;
    private static final byte cmd_PUT_DATA = (byte) 0x95;
    private static final byte RESPONSE_PUT_DATA = (byte) 0x95;
    private static final byte cmd_GET_SW_VERSION = (byte) 0x96;
    private static final byte cmd_JUMP_TO_BOOTLOADER = (byte) 0xE3;
    private static final byte RESPONSE_JUMP_TO_BOOTLOADER = (byte) 0xE3;
    private static final byte CREATE__EINSTELLUNGEN_DISPLAY_CALIBRATION = (byte) 0x89;
    //--------------- bootloader commands for firmwaremode -----------------------------
    private static final byte cmd_QUERY_DEVICE = 0x02;
    private static final byte cmd_ERASE_DEVICE = 0x04;
    private static final byte cmd_PROGRAM_DEVICE = 0x05;
    private static final byte cmd_PROGRAM_COMPLETE = 0x06;
    private static final byte cmd_FIRMWARE_GET_DATA = 0x07;
    private static final byte cmd_RESET_DEVICE = 0x08;
    private static final byte cmd_ERASE_SPI_FLASH_DEVICE = 0x09;
    private static final byte cmd_PROGRAM_SPI_FLASH_DEVICE = 0x0A;
    private static final byte cmd_PROGRAM_SPI_FLASH_COMPLETE = 0x0B;
    private static final byte cmd_GET_CHECKSUM_SPI_FLASH = (byte) 0xAB;

    /**
     * Loads the native HID library from the class path, which the static HIDManager calls below
     * depend on. A load failure is printed and otherwise ignored.
     */
    public Connector() {
        try {
            ClassPathLibraryLoader.loadNativeHIDLibrary();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Fuehrt die Zyklen des Geraets mit den bereits vorhandenen Zyklen zusammen
    public static CycleType[] GetAndMergeCyclesFromGlobalData(AlmeMexGlobalData almeMexData, CycleType[] oldCycles) {
        try {
            List<CycleType> cycleList = new ArrayList<CycleType>();
            for (CycleType cycle : oldCycles) {
                if ((cycle != null) & (cycle.CycleNumber > 0)) {
                    cycleList.add(cycle);
                }
            }
            for (CycleType newCycle : almeMexData.cycle) {
                if (newCycle != null && newCycle.CycleNumber > 0) {
                    // gleicher Zyklus wird durch den Zyklus vom Geraet ersetzt
                    CycleType duplicateCycle = null;
                    // Only the first matching old cycle is removed. remove works by equals, which
                    // CycleType does not override, so it takes out exactly the object found here.
                    for (CycleType cycleOld : oldCycles) {
                        if ((cycleOld.CycleNumber == newCycle.CycleNumber)
                                & cycleOld.CycleStartDateStr.equals(newCycle.CycleStartDateStr)) {
                            duplicateCycle = cycleOld;
                            break;
                        }
                    }
                    if (duplicateCycle != null) {
                        cycleList.remove(duplicateCycle);
                    }
                    cycleList.add(newCycle);
                }
            }
            CycleTypeComparatorIDDesc comparatorDesc = new CycleTypeComparatorIDDesc();
            Collections.sort(cycleList, comparatorDesc);
            // Because of the descending sort, trimming from the end removes the lowest cycle
            // numbers first.
            while (cycleList.size() > Connector.MAX_CYCLES_PC) {
                cycleList.remove(cycleList.size() - 1);
            }
            CycleType[] newCycles = new CycleType[cycleList.size()];
            for (int i = 0; i < cycleList.size(); i++) {
                newCycles[i] = cycleList.get(i);
            }
            cycleList.clear();
            return newCycles;
        } catch (Exception ex) {
            return null;
        }
    }

    // Fuehrt die BMI-Eintraege des Geraets mit den bereits vorhandenen Eintraegen zusammen
    public static BMIData GetAndMergeBMIFromGlobalData(AlmeMexGlobalData almeMexData, BMIData oldBMI) {
        try {
            List<BMIEntry> bmiEntries = new ArrayList<BMIEntry>();
            for (BMIEntry bmi : oldBMI.bmiEntries) {
                if ((bmi == null) | (bmi.acquisition_body_weight <= 0)) {
                    continue;
                }
                bmiEntries.add(bmi);
            }
            for (BMIEntry bmiNew : almeMexData.bmiDATA.bmiEntries) {
                if (bmiNew == null) {
                    continue;
                }
                boolean bmiDuplicate = false;
                for (BMIEntry bmiOld : bmiEntries) {
                    // Entries are matched by calendar day only, since the time of day differs
                    // between reads.
                    if (bmiOld.acquisition_date.get(Calendar.YEAR) != bmiNew.acquisition_date.get(Calendar.YEAR)
                            || bmiOld.acquisition_date.get(Calendar.DAY_OF_YEAR) != bmiNew.acquisition_date.get(Calendar.DAY_OF_YEAR)) {
                        continue;
                    }
                    // gleiches Datum: Gewicht vom Geraet uebernehmen
                    bmiDuplicate = true;
                    if (bmiOld.acquisition_body_weight != bmiNew.acquisition_body_weight) {
                        bmiOld.acquisition_body_weight = bmiNew.acquisition_body_weight;
                    }
                    break;
                }
                if (!bmiDuplicate) {
                    bmiEntries.add(bmiNew);
                }
            }
            BMIEntryComparatorDateDesc comparatorDesc = new BMIEntryComparatorDateDesc();
            Collections.sort(bmiEntries, comparatorDesc);
            // After the newest-first sort, trimming from the end drops the oldest entries.
            while (bmiEntries.size() > Connector.MAX_BMI_ENTRIES_PC) {
                bmiEntries.remove(bmiEntries.size() - 1);
            }
            BMIData newBMIData = new BMIData();
            newBMIData.current_entry = almeMexData.bmiDATA.current_entry;
            newBMIData.acquisition_rate = almeMexData.bmiDATA.acquisition_rate;
            newBMIData.reminder_active = almeMexData.bmiDATA.reminder_active;
            newBMIData.body_height = almeMexData.bmiDATA.body_height;
            for (int i = 0; i < bmiEntries.size(); i++) {
                newBMIData.bmiEntries.add(bmiEntries.get(i));
            }
            bmiEntries.clear();
            return newBMIData;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     *
     * Prüft ob das AlmeMex im Firmware-Modus per USB verbunden und erkannt werden kann.
     *
     */
    public static boolean AlmeMexFirmwareModeConnected() {
        // Enumerates HID devices and returns true at the first one with the bootloader vendor and
        // product IDs. No device is opened, and an exception during enumeration counts as not
        // connected.
        try {
            HIDManager hidManager = HIDManager.getInstance();
            // Auflistung aller USB-Geräte
            HIDDeviceInfo[] infos = hidManager.listDevices();
            // Suche nach dem AlmeMex Gerät anhand von Vendor ID und Product
            // ID
            for (HIDDeviceInfo info : infos) {
                if ((info.getVendor_id() == Connector.CY_VID_FIRM)
                        & (info.getProduct_id() == Connector.CY_PID_FIRM)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     *
     * Prüft ob das AlmeMex per USB verbunden und erkannt werden kann.
     *
     */
    public static boolean AlmeMexConnected() {
        // Same scan as the firmware-mode check, but for the normal-mode ID pair.
        try {
            HIDManager hidManager = HIDManager.getInstance();
            // Auflistung aller USB-Geräte
            HIDDeviceInfo[] infos = hidManager.listDevices();
            // Suche nach dem AlmeMex Gerät anhand von Vendor ID und Product
            // ID
            for (HIDDeviceInfo info : infos) {
                if ((info.getVendor_id() == Connector.CY_VID)
                        & (info.getProduct_id() == Connector.CY_PID)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    // Gibt alle AlmeMex Daten zurück
    public static byte[] GetAlmeMexGlobalData() {
        // Two-phase read. The INIT reply carries the image size big-endian in bytes 1 and 2, then
        // one GET_DATA request per 60-byte chunk returns payload in reply bytes 1 to 60. A size of
        // 7780 gives 129 full chunks (7740 bytes) and a rest of 40 bytes read by one more request.
        // Returns null if the INIT echo is wrong or anything throws; a read timeout of -1 makes
        // hidapi wait without limit.
        try {
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // Prepare transfer
            outBuffer[1] = Connector.cmd_INIT_DATA_TRANSFER;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            // Buffer in den ankommende Daten geschrieben werden sollen
            byte[] buffer = new byte[65];
            // Lesen der Antwort vom HID
            hidevice.readTimeout(buffer, -1);

            if (buffer[0] != cmd_INIT_DATA_TRANSFER) {
                hidevice.close();
                return null; // Benutzer Daten nicht ermittelbar
            }
            // Bytes are masked with 255 to read them unsigned: 0x1E and 0x64 give 30 × 256 + 100 =
            // 7780.
            int dataSize = (255 & buffer[1]) * 256 + (255 & buffer[2]);

            int dataPackages = dataSize / 60;
            int rest = dataSize % 60;

            // The array length equals dataSize. Chunks are placed at i × 60 in request order, so
            // the code relies on the device returning them in sequence.
            byte[] ctData = new byte[(dataPackages * 60) + rest];

            outBuffer[0] = (byte) 0x00;
            // outBuffer is reused from the INIT request with only byte 1 changed.
            outBuffer[1] = Connector.cmd_GET_DATA;
            // get complete allowed data
            for (int i = 0; i < dataPackages; i++) {
                // Pakete an das HID senden
                hidevice.write(outBuffer);
                // Lesen der Antwort vom HID
                hidevice.readTimeout(buffer, -1);

                // Daten hinter dem Report in ausgabe kopieren
                byte[] dataBlock = new byte[60];
                dataBlock = Arrays.copyOfRange(buffer, 1, 61);

                System.arraycopy(dataBlock, 0, ctData, i * 60, 60);
            }
            // The last request reads a full report but copies only the rest bytes.
            if (rest > 0) {
                // Pakete an das HID senden
                hidevice.write(outBuffer);
                // Lesen der Antwort vom HID
                hidevice.readTimeout(buffer, -1);

                // Daten hinter dem Report in ausgabe kopieren
                byte[] dataBlock = new byte[rest];
                dataBlock = Arrays.copyOfRange(buffer, 1, rest + 1);
                int writePosition = dataPackages * 60;
                System.arraycopy(dataBlock, 0, ctData, writePosition, rest);
            }
            hidevice.close();
            return ctData;

        } catch (Exception ex) {
            return null;
        }
    }

    // Schreibt alle AlmeMexDaten auf das Gerät
    public static boolean PutAlmeMexGlobalData(byte[] data) {

        try {

            HIDDevice hidevice;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // Prepare transfer
            outBuffer[1] = Connector.cmd_INIT_DATA_TRANSFER;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            // Lesen der Antwort vom HID
            byte[] buffer = new byte[65];
            hidevice.readTimeout(buffer, -1);

            if (buffer[0] != cmd_INIT_DATA_TRANSFER) {
                hidevice.close();
                return false; // Benutzer Daten nicht ermittelbar
            }

            // transfer data
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // set transfer data
            outBuffer[1] = Connector.cmd_PUT_DATA;
            int dataPackages = data.length / 60;
            int overhead = data.length % 60;

            for (int counter = 0; counter < dataPackages; counter++) {

                // Offset des Pakets (High-/Low-Byte)
                outBuffer[2] = (byte) ((counter * 60) >> 8);
                outBuffer[3] = (byte) (counter * 60);
                System.arraycopy(data, (counter * 60), outBuffer, 4, 60);
                // Pakete an das HID senden
                hidevice.write(outBuffer);
                // Lesen der Antwort vom HID
                buffer = new byte[65];
                hidevice.readTimeout(buffer, -1);
                // check answer
                if (buffer[0] != RESPONSE_PUT_DATA) { // Daten nicht
                    // uebertragbar
                    hidevice.close();
                    return false;
                }
            }
            // write remaining package
            if (overhead > 0) {
                // A separate zeroed report for the tail, so the bytes after the remaining data are
                // 0 rather than left over from the last full chunk. For 7780 bytes the tail is 40
                // bytes at offset 7740, sent as 0x1E 0x3C.
                byte[] overheadOutBuffer = new byte[65];
                overheadOutBuffer[0] = (byte) 0x00;
                overheadOutBuffer[1] = Connector.cmd_PUT_DATA;
                overheadOutBuffer[2] = (byte) ((dataPackages * 60) >> 8);
                overheadOutBuffer[3] = (byte) (dataPackages * 60);
                System.arraycopy(data, (dataPackages * 60), overheadOutBuffer, 4,
                        overhead);
                hidevice.write(overheadOutBuffer);
                // Lesen der Antwort vom HID
                buffer = new byte[65];
                hidevice.readTimeout(buffer, -1);
                // check answer
                if (buffer[0] != RESPONSE_PUT_DATA) { // Daten nicht
                    // uebertragbar
                    hidevice.close();
                    return false;
                }
            }
            hidevice.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    // Gibt die Seriennummer des Gerätes zurück
    public static String GetAlmeMexSerialNumber() {
        try {
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // get serial number
            outBuffer[1] = Connector.cmd_GET_SERIAL_NUMBER;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            // Buffer in den ankommende Daten geschrieben werden sollen
            byte[] buffer = new byte[65];
            // Lesen der Antwort vom HID
            hidevice.readTimeout(buffer, -1);
            hidevice.close();

            if (buffer[0] != Connector.cmd_GET_SERIAL_NUMBER) {
                return null; // Seriennummer nicht ermittelbar
            }
            String serial = new String();
            byte[] serialBytes = Arrays.copyOfRange(buffer, 1, 11);
            for (byte b : serialBytes) {
                serial += Integer.toString(b);
            }
            return serial;

        } catch (Exception ex) {
            return null;
        }
    }

    // Triggert den AlmeMex-Algorithmus
    public static boolean ExecuteAlgorithm() {
        try {
            HIDDevice hidevice = null;
            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // execute algorithm
            outBuffer[1] = Connector.cmd_EXECUTE_ALGORITHM;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            // Buffer in den ankommende Daten geschrieben werden sollen
            byte[] buffer = new byte[65];
            // Lesen der Antwort vom HID
            hidevice.readTimeout(buffer, -1);
            hidevice.close();
            if (buffer[0] == Connector.cmd_EXECUTE_ALGORITHM) {
                return true; // OK
            }
            return false;

        } catch (Exception ex) {
            return false;
        }
    }

    // Gibt die PCBA-Version und die Software-Version als String zurück
    public static String[] GetAlmeMexSoftwareVersion() {
        try {
            HIDDevice hidevice = null;
            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // get software version
            outBuffer[1] = Connector.cmd_GET_SW_VERSION;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            // Buffer in den ankommende Daten geschrieben werden sollen
            byte[] buffer = new byte[65];
            // Lesen der Antwort vom HID
            hidevice.readTimeout(buffer, -1);
            hidevice.close();

            if (buffer[0] != Connector.cmd_GET_SW_VERSION) {
                return null; // Version nicht ermittelbar
            }

            String[] swVersion = new String[2];
            String readChar;
            // PCBA version
            swVersion[0] = Integer.toHexString(0x000000FF & buffer[1]).toUpperCase();
            // Software version, Zeichen bis einschliesslich Leerzeichen
            swVersion[1] = "";
            // Initialised to '0' only so that the loop body runs at least once. If no space occurs
            // in the report, the index runs past the 65-byte buffer and the catch returns null.
            char decInt = (int) '0';
            int i = 2;
            while (decInt != ' ') {
                decInt = (char) (buffer[i] & 0xFF);
                readChar = String.valueOf(decInt);
                swVersion[1] += readChar;
                i++;
            }

            return swVersion;

        } catch (Exception ex) {
            return null;
        }
    }

    // Wechselt ins Firmware-Modus
    public static boolean SetAlmeMexFirmwareMode() {
        try {
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // jump to bootloader
            outBuffer[1] = Connector.cmd_JUMP_TO_BOOTLOADER;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            hidevice.close();

            return true; // OK

        } catch (Exception ex) {
            return false;
        }
    }

    // Prüft, ob sich das Gerät im Firmware-Modus befindet
    public static boolean IsAlmeMexInFirmwareMode() {
        try {
            HIDManager hidManager = HIDManager.getInstance();
            HIDDeviceInfo[] infos = hidManager.listDevices();
            for (HIDDeviceInfo info : infos) {
                if ((info.getVendor_id() == Connector.CY_VID_FIRM)
                        && (info.getProduct_id() == Connector.CY_PID_FIRM)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }
    /**
     * When true, UpdateFirmware and UpdateGFX build every packet but skip the writes and the
     * close; the device is still opened.
     */
    static boolean testMode = false;

    // Fragt nach, ob eine Firmware möglich ist
    public static AlmeMexFirmwareQuery QueryDevice() {
        try {

            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID_FIRM,
                    Connector.CY_PID_FIRM, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // ask Q
            outBuffer[1] = cmd_QUERY_DEVICE;
            // Pakete an das HID senden
            hidevice.write(outBuffer);

            // Buffer in den ankommende Daten geschrieben werden sollen
            byte[] buffer = new byte[65];
            // Lesen der Antwort vom HID
            hidevice.readTimeout(buffer, -1);
            hidevice.close();

            AlmeMexFirmwareQuery firmwareQuery = new AlmeMexFirmwareQuery();
            firmwareQuery.ProcessData(buffer);
            return firmwareQuery; // OK
        } catch (Exception ex) {
            return null;
        }

    }

    // Resettet das Gerät
    public static void ResetDevice() {
        try {
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID_FIRM,
                    Connector.CY_PID_FIRM, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // reset device
            outBuffer[1] = cmd_RESET_DEVICE;

            // Pakete an das HID senden
            hidevice.write(outBuffer);
            hidevice.close();

            return; // OK

        } catch (Exception ex) {
            return;
        }
    }

    // Löscht das Gerät
    public static boolean DeleteDevice() {
        try {
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID_FIRM,
                    Connector.CY_PID_FIRM, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // erase device
            outBuffer[1] = cmd_ERASE_DEVICE;

            // Pakete an das HID senden
            hidevice.write(outBuffer);
            hidevice.close();

            return true; // OK
        } catch (Exception ex) {
            return false;
        }
    }

    // Prüft ob sich das Gerät im Firmware-Modus befindet
    public static boolean DeviceIsInFirmwareMode() {
        try {
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID_FIRM,
                    Connector.CY_PID_FIRM, null);

            hidevice.close();
            return true; // OK
        } catch (Exception ex) {
            return false;
        }
    }
    
    // Löscht den Flashspeicher des Gerätes
    public static boolean DeleteFlash() {
        try {
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID_FIRM,
                    Connector.CY_PID_FIRM, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // erase SPI flash
            outBuffer[1] = cmd_ERASE_SPI_FLASH_DEVICE;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            // outBuffer is reused, so only byte 1 changes between the two writes.
            outBuffer[0] = (byte) 0x00;
            // check device
            outBuffer[1] = cmd_QUERY_DEVICE;

            // Pakete an das HID senden
            hidevice.write(outBuffer);

            byte[] buffer = new byte[65];
            // Lesen der Antwort vom HID
            hidevice.read(buffer);
            hidevice.close();

            return true; // OK

        } catch (Exception ex) {
            return false;
        }
    }

    //Löscht die Daten auf dem Gerät
    public static boolean DeleteDeviceData() {
        try {

            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            // reset command
            outBuffer[1] = (byte) 0xAF;
            // "RESET"
            outBuffer[2] = 0x52;
            outBuffer[3] = 0x45;
            outBuffer[4] = 0x53;
            outBuffer[5] = 0x45;
            outBuffer[6] = 0x54;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            hidevice.close();

            return true; // OK
        } catch (Exception ex) {
            return false;
        }

    }
    
    //Waehlt einen anderen Kalibrierlevel fuer den Display
    public static boolean DisplayCalibration() {
        try {

            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            outBuffer[1] = cmd_SET_SCREEN_STATE;
            
            //Eigentliche nutzdaten
            outBuffer[2] = CREATE__EINSTELLUNGEN_DISPLAY_CALIBRATION;
            
            // Pakete an das HID senden
            hidevice.disableBlocking();
            hidevice.write(outBuffer);
            hidevice.close();

            return true; // OK
        } catch (Exception ex) {
            return false;
        }

    }
    

    /**
     * Produces two lowercase hex digits per byte. Adding 0x100 forces a three-digit string and
     * substring(1) drops the leading 1, so 0x0A becomes "10a" and then "0a", and 0xFF becomes
     * "1ff" and then "ff".
     */
    public static String getHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    //Ueberschreibt im Gerät den Flash-Speicher mit der uebergebenen Firmware
    public static boolean UpdateFirmware(byte[] firmwareData,
            int paketSize,
            int bytesPerAddress,
            int startAddress,
            int length) {
        try {
            int lowestAddress = startAddress * bytesPerAddress;
            // With the example values, highestAddress is (0x800 + 0x100) × 2 = 0x1200, and the
            // range checks below compare packet addresses against it.
            int highestAddress = (startAddress + length) * bytesPerAddress;
            int bufferLength = length * bytesPerAddress;
            int dataPackages = 0;
            int overhead = 0;
            int dataLength = firmwareData.length;


            byte[] paketData = new byte[bufferLength];
            // A region past the end of firmwareData makes arraycopy throw, and the method returns
            // false before the device is opened.
            try {
                System.arraycopy(firmwareData, lowestAddress, paketData, 0,
                        bufferLength);

                dataPackages = paketData.length / paketSize;
                overhead = paketData.length % paketSize;
            } catch (Exception ex) {
                return false;
            }
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID_FIRM,
                    Connector.CY_PID_FIRM, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;


            // Packet layout: byte 1 is the command, bytes 2–5 the address little-endian, byte 6
            // the size, bytes 7–8 zero, and the data starts at byte 9. The report is 65 bytes
            // long, so paketSize can be at most 56.
            for (int i = 0; i < dataPackages; i++) {
                boolean skipBlock = true;
                int offset = i * paketSize;

                // Pakete, die nur aus 0xFF bestehen, werden nicht programmiert
                for (int x = 0; x < paketSize; x++) {
                    // -1 is 0xFF as a signed byte; a packet made only of 0xFF bytes is not
                    // programmed.
                    if (paketData[offset + x] != -1) {
                        skipBlock = false;
                        break;
                    }
                }
                if (skipBlock) {
                    // For such a packet only byte 1 changes to PROGRAM_COMPLETE; the address, size
                    // and data bytes still hold the previous packet's values when it is written.
                    outBuffer[1] = cmd_PROGRAM_COMPLETE;
                    if (testMode == false) {
                        hidevice.write(outBuffer);
                    }
                } else {
                    outBuffer[1] = cmd_PROGRAM_DEVICE;

                    outBuffer[6] = (byte) paketSize;
                    // Packet i starts paketSize / bytesPerAddress addresses after the previous
                    // one: with start 0x800, 56 bytes and 2 bytes per address, packet 3 goes to
                    // 0x800 + 3 × 28 = 0x854.
                    long newAddress = startAddress + (i * (paketSize / bytesPerAddress));
                    // Packets whose address is below startAddress, or whose address plus paketSize
                    // exceeds highestAddress, are skipped without any write.
                    if ((newAddress < startAddress)
                            | ((newAddress + paketSize) > highestAddress)) {
                        continue;
                    }
                    outBuffer[5] = (byte) ((newAddress >>> 24) & 0xFF);
                    outBuffer[4] = (byte) ((newAddress >>> 16) & 0xFF);
                    outBuffer[3] = (byte) ((newAddress >>> 8) & 0xFF);
                    outBuffer[2] = (byte) (newAddress & 0xFF);
                    outBuffer[7] = 0;
                    outBuffer[8] = 0;
                    System.arraycopy(paketData, offset, outBuffer, 9, paketSize);
                    if (testMode == false) {
                        hidevice.write(outBuffer);
                    }
                }
            }


            // The tail packet takes the next address step: in the example, the 8 leftover bytes go
            // to 0x800 + 9 × 28 = 0x8FC.
            if (overhead > 0) {
                long newAddress = startAddress + (dataPackages * (paketSize / bytesPerAddress));
                if ((newAddress < startAddress)
                        | ((newAddress + overhead) > highestAddress)) {
                    // Adresse ausserhalb des Bereichs: Rest wird nicht geschrieben
                } else {


                    outBuffer[5] = (byte) ((newAddress >> 24) & 0xFF);
                    outBuffer[4] = (byte) ((newAddress >> 16) & 0xFF);
                    outBuffer[3] = (byte) ((newAddress >> 8) & 0xFF);
                    outBuffer[2] = (byte) ((newAddress >> 0) & 0xFF);
                    outBuffer[1] = cmd_PROGRAM_DEVICE;
                    outBuffer[6] = (byte) paketSize;
                    outBuffer[7] = 0;
                    outBuffer[8] = 0;
                    // The tail of the last packet is zeroed so that no bytes from the previous
                    // packet follow the rest. Byte 6 carries the full paketSize, as in the loop.
                    int z = paketSize - overhead;
                    for (int y = 0; y < z; y++) {
                        outBuffer[9 + overhead + y] = (byte) (0);
                    }
                    System.arraycopy(paketData, (dataPackages * paketSize), outBuffer, 9,
                            overhead);
                    if (testMode == false) {
                        hidevice.write(outBuffer);
                    }
                }
            }
            // A fresh zeroed report carries the final PROGRAM_COMPLETE after all data packets.
            outBuffer = new byte[65];
            outBuffer[0] = (byte) 0x00;
            outBuffer[1] = cmd_PROGRAM_COMPLETE;
            if (testMode == false) {
                hidevice.write(outBuffer);
            }
            if (testMode == false) {
                hidevice.close();
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Sends the data size big-endian in report bytes 4–7, ByteBuffer's default order, so 1000 goes
     * out as 00 00 03 E8. It then expects a 64-byte reply whose bytes 1 and 2 hold the device
     * checksum, high byte first, and returns true only if both match the low 16 bits of
     * localDataChecksum.
     */
    public static boolean GetSPIFlashChecksum(int dataSize, short localDataChecksum) {

        // Sendet die Datengroesse, liest die Pruefsumme des Geraets
        // und vergleicht sie mit der lokalen Pruefsumme
        HIDDevice hidevice;

        try {
            hidevice = HIDManager.getInstance().openById(Connector.CY_VID_FIRM,
                    Connector.CY_PID_FIRM, null);
            int intSize = 4;
            byte[] sizeAsBytes;
            byte[] checksumAsBytes;

            //write to HID
            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            //Command
            outBuffer[1] = cmd_GET_CHECKSUM_SPI_FLASH;
            //Offset High Byte
            outBuffer[2] = 0x00;
            //Offset Low Byte
            outBuffer[3] = 0x00;

            //Send data size as Byte Array
            sizeAsBytes = ByteBuffer.allocate(intSize).putInt(dataSize).array();
            checksumAsBytes = ByteBuffer.allocate(2).putShort(localDataChecksum).array();

            for (int i = 0; i < 4; i++) {

                outBuffer[4 + i] = (byte) (sizeAsBytes[i] & 0xff);
            }
            // Pakete an das HID senden
            hidevice.write(outBuffer);

            // LESEN
            // Buffer in den ankommende Daten geschrieben werden sollen
            byte[] buffer = new byte[65];
            // Lesen der Antwort vom HID
            int readLength = hidevice.readTimeout(buffer, -1);

            // A read of any length other than 64 bytes counts as failure.
            if (readLength != 64) {
                hidevice.close();
                return false; // No success reading HID
            }


            // Widening to a long sign-extends negative shorts, but bytes 6 and 7 of the big-endian
            // array are always the original 16 bits: 0x12AB compares 0x12 with buffer[1] and 0xAB
            // with buffer[2].
            checksumAsBytes = ByteBuffer.allocate(8).putLong(localDataChecksum).array();

            if (checksumAsBytes[6] != buffer[1] || checksumAsBytes[7] != buffer[2]) {
                hidevice.close();
                return false; // Checksum comparison failed

            }

            hidevice.close();
            return true; // OK

        } catch (Exception ex) {
            return false;
        }
    }

    //Ueberschreibt im Gerät den SPI-Flash-Speicher mit den uebergebenen Grafikdaten
    public static boolean UpdateGFX(byte[] gfxData) {
        try {

            int paketSize = 58;
            int dataPackages = 0;
            int overhead = 0;

            int dataLength = gfxData.length;

            dataPackages = gfxData.length / paketSize;
            overhead = gfxData.length % paketSize;

            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID_FIRM,
                    Connector.CY_PID_FIRM, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;

            for (int i = 0; i < dataPackages; i++) {
                int offset = i * paketSize;

                outBuffer[1] = cmd_PROGRAM_SPI_FLASH_DEVICE;
                // These are byte offsets, not device addresses: packet i goes to i × 58.
                long newAddress = (long) (i * paketSize);

                outBuffer[5] = (byte) ((newAddress >>> 24) & 0xFF);
                outBuffer[4] = (byte) ((newAddress >>> 16) & 0xFF);
                outBuffer[3] = (byte) ((newAddress >>> 8) & 0xFF);
                outBuffer[2] = (byte) (newAddress & 0xFF);

                outBuffer[6] = (byte) paketSize;

                System.arraycopy(gfxData, offset, outBuffer, 7, paketSize);
                if (testMode == false) {
                    hidevice.write(outBuffer);
                }
            }

            if (overhead > 0) {
                long newAddress = (long) (dataPackages * paketSize);

                outBuffer[5] = (byte) ((newAddress >> 24) & 0xFF);
                outBuffer[4] = (byte) ((newAddress >> 16) & 0xFF);
                outBuffer[3] = (byte) ((newAddress >> 8) & 0xFF);
                outBuffer[2] = (byte) ((newAddress >> 0) & 0xFF);

                // The tail is announced with the full paketSize, like the full packets.
                outBuffer[6] = (byte) paketSize;


                // Rest des Pakets mit 0 auffuellen
                int z = paketSize - overhead;
                // Because outBuffer is reused, these zeros replace the previous packet's bytes
                // after the remaining data.
                for (int y = 0; y < z; y++) {
                    outBuffer[7 + overhead + y] = (byte) (0);
                }
                System.arraycopy(gfxData, (dataPackages * paketSize), outBuffer, 7,
                        overhead);
                if (testMode == false) {
                    hidevice.write(outBuffer);
                }
            }
            outBuffer = new byte[65];
            outBuffer[0] = (byte) 0x00;
            outBuffer[1] = cmd_PROGRAM_SPI_FLASH_COMPLETE;
            if (testMode == false) {
                hidevice.write(outBuffer);
            }
            if (testMode == false) {
                hidevice.close();
            }

        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------------------------------
    //Sendet ein einzelnes Kommando an das Gerät und liest die Antwort
    //!!!!!NICHT AUSFUEHREN!!!!!
    //wenn man nicht weiss was man tut
    public static void writetoHID(byte cmd) {
        try {
            HIDDevice hidevice = null;

            hidevice = HIDManager.getInstance().openById(Connector.CY_VID,
                    Connector.CY_PID, null);

            byte[] outBuffer = new byte[65];
            // Report Nr.
            outBuffer[0] = (byte) 0x00;
            outBuffer[1] = cmd;
            // Pakete an das HID senden
            hidevice.write(outBuffer);
            // Buffer in den ankommende Daten geschrieben werden sollen
            byte[] buffer = new byte[65];
            // Lesen der Antwort vom HID
            hidevice.readTimeout(buffer, -1);
            hidevice.close();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
}
