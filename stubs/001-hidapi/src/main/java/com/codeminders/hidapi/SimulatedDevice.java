/*
 * Stand-in for the USB HID cycle-tracking device, which is not rebuilt here. It keeps the
 * device's memory image (settings, BMI entries and 12 cycle slots, 7780 bytes), a program flash
 * and a graphics (SPI) flash, and answers the commands that the program's connector sends: in
 * normal mode data transfer, serial number, software version, algorithm, display calibration,
 * data reset and the jump to the bootloader; in bootloader mode query, erase, program, checksum
 * and reset.
 *
 * Settings (system properties): device.stub.connected (default true) plugs the device in;
 * device.stub.image names a file that holds the memory image (read at start when it exists,
 * written after each change); without it the device starts with a sample memory (DeviceImage).
 * device.stub.control names a control file (default almemex-device.txt in java.io.tmpdir) that
 * plugs the device from outside the process: each time the program lists the USB devices, a
 * changed file is read, and its word "plugged", "unplugged" or "bootloader" (plugged in with the
 * power button held) sets the device so. After a reset in bootloader mode the device reports the
 * version that the flashed program holds at its start (ASCII, ended by a space), and keeps it in
 * the file that device.stub.firmware names (default almemex-device-firmware.txt in
 * java.io.tmpdir), from where it starts the next time.
 */
package com.codeminders.hidapi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;

public class SimulatedDevice {

    public static final int VENDOR_ID = 0x04D8;
    public static final int PRODUCT_ID = 0xF81A;
    public static final int PRODUCT_ID_BOOTLOADER = 0xF808;

    /** Bootloader layout: packet size, bytes per address, program memory start and length. */
    public static final int PACKET_SIZE = 56;
    public static final int BYTES_PER_ADDRESS = 1;
    public static final int PROGRAM_START = 0x0400;
    public static final int PROGRAM_LENGTH = 0x0C00;

    private static SimulatedDevice instance;

    private boolean connected;
    private boolean bootloader;
    private byte[] memory;
    private final Path imageFile;
    private final Path firmwareFile = Paths.get(System.getProperty("device.stub.firmware", Paths.get(System.getProperty("java.io.tmpdir"), "almemex-device-firmware.txt").toString()));
    private int readPosition;
    private byte[] serial = {1, 2, 3, 4, 0, 1, 0, 0, 4, 2};
    private int pcbaVersion = 0xA1;
    private String firmwareVersion = "1.2";
    private final byte[] programFlash = new byte[(PROGRAM_START + PROGRAM_LENGTH) * BYTES_PER_ADDRESS];
    private byte[] spiFlash = new byte[0];
    private int calibrationLevel;
    private FileTime controlTime;

    public static synchronized SimulatedDevice get() {
        if (instance == null) {
            instance = new SimulatedDevice();
        }
        return instance;
    }

    private SimulatedDevice() {
        connected = Boolean.parseBoolean(System.getProperty("device.stub.connected", "true"));
        String file = System.getProperty("device.stub.image");
        imageFile = file == null ? null : Paths.get(file);
        try {
            memory = imageFile != null && Files.exists(imageFile) ? Files.readAllBytes(imageFile) : DeviceImage.sample();
        } catch (IOException ex) {
            memory = DeviceImage.sample();
        }
        Arrays.fill(programFlash, (byte) 0xFF);
        try {
            firmwareVersion = Files.readString(firmwareFile).trim();
        } catch (IOException ex) {
            // never flashed: the device keeps the version it was made with
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Plugs, unplugs or starts the bootloader as the control file says, when it changed. */
    synchronized void readControl() {
        Path file = Paths.get(System.getProperty("device.stub.control", Paths.get(System.getProperty("java.io.tmpdir"), "almemex-device.txt").toString()));
        try {
            FileTime time = Files.getLastModifiedTime(file);
            if (!time.equals(controlTime)) {
                controlTime = time;
                String word = new String(Files.readAllBytes(file)).trim();
                connected = !word.equals("unplugged");
                bootloader = word.equals("bootloader");
            }
        } catch (IOException ex) {
            // no control file: the device stays as it is
        }
    }

    public synchronized int getProductId() {
        return bootloader ? PRODUCT_ID_BOOTLOADER : PRODUCT_ID;
    }

    public synchronized boolean isBootloader() {
        return bootloader;
    }

    public synchronized byte[] getMemory() {
        return memory.clone();
    }

    public synchronized void setMemory(byte[] memory) {
        this.memory = memory.clone();
    }

    public synchronized byte[] getProgramFlash() {
        return programFlash.clone();
    }

    public synchronized byte[] getSpiFlash() {
        return spiFlash.clone();
    }

    public synchronized int getCalibrationLevel() {
        return calibrationLevel;
    }

    /** Handles one output report (report number at 0, command at 1); returns the answer or null. */
    synchronized byte[] handle(byte[] report) {
        int command = report[1] & 0xFF;
        byte[] answer = new byte[64];
        answer[0] = report[1];
        if (bootloader) {
            return handleBootloader(command, report, answer);
        }
        switch (command) {
            case 0x91: // init data transfer: size, read pointer to the start
                readPosition = 0;
                answer[1] = (byte) (memory.length >> 8);
                answer[2] = (byte) memory.length;
                return answer;
            case 0x92: // next 60 bytes of the memory
                int count = Math.max(0, Math.min(60, memory.length - readPosition));
                System.arraycopy(memory, readPosition, answer, 1, count);
                readPosition += count;
                return answer;
            case 0x95: // 60 bytes at the given offset
                int offset = ((report[2] & 0xFF) << 8) | (report[3] & 0xFF);
                int length = Math.max(0, Math.min(60, memory.length - offset));
                System.arraycopy(report, 4, memory, offset, length);
                if (offset + length >= memory.length) {
                    save();
                }
                return answer;
            case 0x77:
                System.arraycopy(serial, 0, answer, 1, serial.length);
                return answer;
            case 0x75:
                return answer;
            case 0x96: // PCBA version, then the software version ended by a space
                answer[1] = (byte) pcbaVersion;
                byte[] version = (firmwareVersion + " ").getBytes();
                System.arraycopy(version, 0, answer, 2, version.length);
                return answer;
            case 0x73: // screen state: calibration steps to the next level
                if ((report[2] & 0xFF) == 0x89) {
                    calibrationLevel++;
                }
                return null;
            case 0xE3:
                bootloader = true;
                return null;
            case 0xAF: // "RESET": the user's data (BMI and cycles) is wiped, settings stay
                if (new String(report, 2, 5).equals("RESET")) {
                    Arrays.fill(memory, DeviceImage.BMI_OFFSET, memory.length, (byte) 0);
                    memory[DeviceImage.CURRENT_CYCLE] = (byte) 0xFF;
                    save();
                }
                return null;
            default:
                return answer;
        }
    }

    private byte[] handleBootloader(int command, byte[] report, byte[] answer) {
        long address = (report[2] & 0xFFL) | (report[3] & 0xFFL) << 8 | (report[4] & 0xFFL) << 16 | (report[5] & 0xFFL) << 24;
        int size = report[6] & 0xFF;
        switch (command) {
            case 0x02: // query: packet size, bytes per address, one program memory region
                answer[1] = PACKET_SIZE;
                answer[2] = BYTES_PER_ADDRESS;
                answer[3] = 1;
                putLittleEndian(answer, 4, PROGRAM_START);
                putLittleEndian(answer, 8, PROGRAM_LENGTH);
                return answer;
            case 0x04:
                Arrays.fill(programFlash, (byte) 0xFF);
                return null;
            case 0x05:
                int start = (int) (address * BYTES_PER_ADDRESS);
                System.arraycopy(report, 9, programFlash, start, Math.min(size, programFlash.length - start));
                return null;
            case 0x09:
                spiFlash = new byte[0];
                return null;
            case 0x0A:
                int end = (int) address + size;
                if (end > spiFlash.length) {
                    spiFlash = Arrays.copyOf(spiFlash, end);
                }
                System.arraycopy(report, 7, spiFlash, (int) address, size);
                return null;
            case 0xAB: // checksum over the first n bytes of the graphics flash, high byte first
                int n = (report[4] & 0xFF) << 24 | (report[5] & 0xFF) << 16 | (report[6] & 0xFF) << 8 | (report[7] & 0xFF);
                short sum = 0;
                for (int i = 0; i < n && i < spiFlash.length; i++) {
                    sum += spiFlash[i] & 0xFF;
                }
                answer[1] = (byte) (sum >> 8);
                answer[2] = (byte) sum;
                return answer;
            case 0x08: // reset: the flashed program starts and reports its version
                bootloader = false;
                String flashed = new String(programFlash, PROGRAM_START * BYTES_PER_ADDRESS, 8, StandardCharsets.US_ASCII);
                if (flashed.matches("(?s)\\d+\\.\\d+ .*")) {
                    firmwareVersion = flashed.substring(0, flashed.indexOf(' '));
                    try {
                        Files.writeString(firmwareFile, firmwareVersion);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private static void putLittleEndian(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private void save() {
        if (imageFile == null) {
            return;
        }
        try {
            Files.write(imageFile, memory);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
