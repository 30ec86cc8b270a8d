/*
 * Part of the device stand-in (SimulatedDevice): writes a memory image in the device's layout.
 * Settings at 0-47, BMI header at 48 with 60 day numbers and 60 weights, then 12 cycle slots of a
 * 24-byte header and 100 days of 6 bytes (temperature, flags, cervix flags, little-endian).
 * sample() is the memory a fresh device starts with: the last cycles up to today.
 */
package com.codeminders.hidapi;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class DeviceImage {

    public static final int SIZE = 7780;
    public static final int CURRENT_CYCLE = 21;
    public static final int BMI_OFFSET = 48;
    public static final int CYCLE_OFFSET = 292;
    public static final int CYCLE_SIZE = 624;
    /** The device counts BMI days from 30 Dec 1899 plus 36500 days. */
    private static final LocalDate BMI_BASE = LocalDate.of(1899, 12, 30).plusDays(36500);

    private final byte[] data = new byte[SIZE];

    public DeviceImage(int mode, int currentCycle, int bodyHeight) {
        put16(0, 0xA55A);
        data[4] = 0;
        data[6] = (byte) mode;
        data[CURRENT_CYCLE] = (byte) currentCycle;
        data[51] = (byte) bodyHeight;
    }

    public byte[] bytes() {
        return data.clone();
    }

    /** Weight in tenths of a kilogram on the given day, in BMI slot 0..59. */
    public DeviceImage bmi(int slot, LocalDate date, int weight) {
        put16(52 + 2 * slot, (int) ChronoUnit.DAYS.between(BMI_BASE, date));
        put16(172 + 2 * slot, weight);
        data[BMI_OFFSET] = (byte) slot;
        return this;
    }

    /** A cycle in slot 0..11 with its temperatures (1/100 degree) and day flags. */
    public DeviceImage cycle(int slot, int number, int state, LocalDate start, int[] temperatures, int[] flags, int[] cervix) {
        int o = CYCLE_OFFSET + slot * CYCLE_SIZE;
        put16(o, number);
        data[o + 2] = (byte) state;
        data[o + 3] = (byte) start.getDayOfMonth();
        data[o + 4] = (byte) start.getMonthValue();
        data[o + 5] = (byte) (start.getYear() - 2000);
        put16(o + 6, 6 * 60 + 30);
        data[o + 8] = 1;
        data[o + 11] = (byte) temperatures.length;
        o += 24;
        for (int day = 0; day < temperatures.length; day++) {
            put16(o + 6 * day, temperatures[day]);
            put16(o + 6 * day + 2, flags[day]);
            put16(o + 6 * day + 4, cervix[day]);
        }
        return this;
    }

    /** Three cycles ending today (the last one active), weekly weights over the same time. */
    public static byte[] sample() {
        LocalDate today = LocalDate.now();
        DeviceImage image = new DeviceImage(3, 3, 168);
        int[] lengths = {28, 29, 12};
        LocalDate start = today.minusDays(28 + 29 + 11);
        for (int c = 0; c < 3; c++) {
            int length = lengths[c];
            int[] temperatures = new int[length];
            int[] flags = new int[length];
            int[] cervix = new int[length];
            for (int day = 0; day < length; day++) {
                temperatures[day] = (day < 15 ? 3640 : 3690) + (day * 7 % 5) * 3;
                flags[day] = day < 4 ? 0x4000 : day == 10 ? 0x0200 : day == 13 ? 0x1000 : 0;
                cervix[day] = day < 4 ? 0 : day < 9 ? 0x0002 | 0x0020 | 0x0080 | 0x0400 : day < 15 ? 0x0010 | 0x0040 | 0x0200 | 0x1000 : 0x0004;
            }
            image.cycle(c, c + 1, 1, start, temperatures, flags, cervix);
            start = start.plusDays(length);
        }
        for (int week = 0; week < 10; week++) {
            image.bmi(week, today.minusWeeks(9 - week), 640 + week * 3);
        }
        return image.bytes();
    }

    private void put16(int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }
}
