/*
 * Builds and checks framed byte packets. user_uart_sendcom writes a fixed lead byte, a 16-bit
 * packet counter (low, high), the bitwise complements of those three bytes, a total-length byte,
 * the payload and a checksum. check_com_data checks the complement pairs and the checksum.
 */
package com.weltelor.android.utils;

public class ByteUtils {

    private static final String TAG = ByteUtils.class.getSimpleName();
    /**
     * Shared counter, incremented once per built packet.
     */
    static int g_packget_id = 0;

    public static byte[] user_uart_sendcom(int... args) {
        byte[] send_buf = new byte[args.length + 8];

        send_buf[0] = (byte) 0xFE;
        send_buf[1] = (byte) g_packget_id;
        send_buf[2] = (byte) (g_packget_id >> 8);
        send_buf[3] = (byte) ~send_buf[0];
        send_buf[4] = (byte) ~send_buf[1];
        send_buf[5] = (byte) ~send_buf[2];
        send_buf[6] = (byte) (args.length + 8);
        for (int i = 0; i < args.length; i++)
            send_buf[7 + i] = (byte) args[i];
        int check_total = 0;
        for (int i = 6; i < args.length + 8 - 1; i++)
            check_total += send_buf[i] & 0xff;
        // The checksum is the sum of the bytes from the length byte to the last payload byte, mod
        // 100. For example, args (1, 2) gives length 10 and a sum of 10+1+2 = 13.
        send_buf[args.length + 8 - 1] = (byte) (check_total % 100);

        g_packget_id++;

        StringBuilder sb = new StringBuilder();

        for (byte i : send_buf)
            sb.append(String.format("%02X ", i));

        return send_buf;
    }

    /**
     * Inputs shorter than 6 bytes are rejected before any index is read; the checksum covers bytes
     * 6 to len-2, the same span the builder sums.
     */
    public static boolean check_com_data(byte[] buf, int len) {
        if (len < 6)
            return false;

        int i;
        int check_total = 0;
        for (i = 0; i < len; i++) {
            if (i >= 6 && i < len - 1)
                check_total += buf[i] & 0xff;
        }

        if ((buf[0] != (byte) (~buf[3] & 0xff) || buf[1] != (byte) (~buf[4] & 0xff)
                || buf[2] != (byte) (~buf[5] & 0xff))
                || (check_total % 100) != buf[len - 1]) {
            return false;
        } else {
            return true;
        }
    }
}
