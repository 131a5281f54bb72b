package com.galmevo.rf.hutlon.view.tools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {
    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;

    // Number of seconds between Jan 1, 1900 and Jan 1, 1970
    // 70 years plus 17 leap days
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    // system time computed from NTP server response
    private long mNtpTime;

    // value of System.nanoTime() / 1000 (microseconds) when the response was received
    private long mNtpTimeReference;

    // round trip time in milliseconds
    private long mRoundTripTime;
    
    private boolean isSucc = false;

    // singleton
    private static SntpClient _instance = new SntpClient();

    private SntpClient() {
    }

    public static SntpClient getInstance() {
        return _instance;
    }

    /**
     * Applied as the receive timeout; on expiry receive throws and requestTime returns false.
     */
    private static int DEF_TIME_NTP_TIMEOUT = 2000;
    private static String DEF_TIME_NTP_HOST = "cn.pool.ntp.org";
    
    public boolean requestTime() {
    	return requestTime(DEF_TIME_NTP_HOST, DEF_TIME_NTP_TIMEOUT);
    }
    
    /**
     * Sends an SNTP request to the given host and processes the response.
     *
     * @param ntpHost host name of the server.
     * @param timeout network timeout in milliseconds.
     * @return true if the transaction was successful.
     */
    public boolean requestTime(String ntpHost, int timeout) {
        DatagramSocket socket = null;
        try {
        	// Reset first, so a failed attempt makes getTimeMs fall back to the local clock.
        	isSucc = false;
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // set mode = 3 (client) and version = 3
            // mode is in low 3 bits of first byte
            // version is in bits 3-5 of first byte
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            
            // Wall-clock send time (T1). It is written into the transmit field, and the server
            // echoes it back in the originate field.
            long requestTicks = System.currentTimeMillis();	
            long startTime = System.nanoTime() / 1000L;// 微秒
            
         // system time computed from NTP server response
            long mNtpTime_sys;

            // value of System.nanoTime() / 1000 when the response was received
            long mNtpTimeReference_sys;

            // round trip time in milliseconds
            long mRoundTripTime_sys;
            
            // 把本地发送时间写入请求包的发送时间戳字段, 服务器会在响应中回传
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);
            socket.send(request);
            // Wait for response now will 0 the buffer
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // Receiving into the same buffer overwrites the request bytes with the server's reply.
            socket.receive(response);
            
            //Server端返回数据的耗时也包括在其中
            long endTime = System.nanoTime() / 1000L;//微秒
            long error = endTime - startTime;//得到的是微秒
            // The arrival time (T4) is the send wall time plus the elapsed monotonic time, so a
            // clock change during the exchange has no effect. For example, 150,000 µs elapsed
            // gives requestTicks + 150.
            long responseTicks = requestTicks + error/1000;
            socket.close();

            // extract the results
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);  // recv time
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);  // transmit time

            long responseTicks0 = responseTicks;
            // Offset = ((T2 - T1) + (T3 - T4)) / 2. For example, T1=1000, T2=1600, T3=1610,
            // T4=1050 gives (600 + 560) / 2 = 580, so NTP time = 1050 + 580 = 1630.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;
           
            mNtpTime_sys = responseTicks + clockOffset;
            mNtpTimeReference_sys = endTime;
            // Round trip excluding server hold time. With the same numbers, (1050 - 1000) - (1610
            // - 1600) = 40 ms.
            mRoundTripTime_sys = (responseTicks0 - requestTicks) - (transmitTime - receiveTime);
            
            mNtpTime = mNtpTime_sys;
            mNtpTimeReference = mNtpTimeReference_sys;
            mRoundTripTime = mRoundTripTime_sys;

            isSucc = true;

        } catch (Exception e) {
        	e.printStackTrace();
        	isSucc = false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return isSucc;
    }

    /**
     * Returns the time computed from the NTP transaction.
     *
     * @return time value computed from NTP server response.
     */
    public long getNtpTime() {
        return mNtpTime;
    }

    /**
     * Returns the reference clock value (System.nanoTime() / 1000, in microseconds)
     * taken when the NTP response was received.
     *
     * @return reference clock corresponding to the NTP time.
     */
    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }

    /**
     * Returns the round trip time of the NTP transaction
     *
     * @return round trip time in milliseconds.
     */
    public long getRoundTripTime() {
        return mRoundTripTime;
    }
    
    public long getTimeMs() {
    	// After a success this returns the same captured value on every call until the next
    	// successful request.
    	if (!isSucc) {
            return System.currentTimeMillis();
        } else {
            return this.getNtpTime();
        }
    }

    /**
     * Number of bytes of the NTP packet
     */
    private static final int NTP_PACKET_SIZE = 48;

    /**
     * Each field is 8 bytes: a 32-bit seconds count since 1900, then a 32-bit fraction.
     */
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;

    /**
     * Reads an unsigned 32 bit big endian number
     *
     * @param buffer The buffer to read from.
     * @param offset The offset to read from.
     * @return The value read, as a long.
     */
    private long read32(byte[] buffer, int offset) {
        byte b0 = buffer[offset];
        byte b1 = buffer[offset + 1];
        byte b2 = buffer[offset + 2];
        byte b3 = buffer[offset + 3];

        // convert signed bytes to unsigned values
        int i0 = ((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0);
        int i1 = ((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1);
        int i2 = ((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2);
        int i3 = ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3);

        return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
    }

    /**
     * Reads the NTP time stamp at the given offset in the buffer and returns
     * it as a system time (milliseconds since January 1, 1970).
     * 
     * @param buffer The buffer to read from.
     * @param offset The offset within the buffer to read from.
     * @return The time as milliseconds since January 1, 1970.
     */
    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts 1/2^32 s units. For example, 0x80000000 adds 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    /**
     * Writes system time (milliseconds since January 1, 1970) as an NTP time stamp
     * at the given offset in the buffer.
     * 
     * @param buffer The buffer to write to. 
     * @param offset The offset within the buffer to write to.
     * @param time The time to write, in milliseconds since January 1, 1970.
     */
    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;

        // write seconds in big endian format
        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        // For example, 250 ms becomes 0x40000000.
        long fraction = milliseconds * 0x100000000L / 1000L;
        // write fraction in big endian format
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);
        // low order bits should be random data
        buffer[offset++] = (byte)(Math.random() * 255.0);
    }

}
