/*
 * Parses the recording index for one day. readObject takes a count, then the date, then that many
 * start and end records, and StructTime turns each record's hours, minutes and seconds into
 * seconds counted from 0:00. addReplayTimeLine can also add segments as ready-made second values,
 * appending them to the same listTime.
 */
package com.tech.struct;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * TF录像文件头信息
 *
 */
public class StructReplayTimeLine {

    /**
     * Only readObject sets num. addReplayTimeLine appends to listTime without changing it, so num
     * and the list size can differ.
     */
    int num; /* 时间段的个数 */
    short year; /* 年 */
    byte mon;  /* 月 */
    byte day ;  /* 日 */

    /**
     * second, min and hour are filled only through their setters; readObject leaves them as they
     * were.
     */
    int second; /* 时间段年月日转化成的秒数 */
    int min; /* 时间段年月日转化成的分钟数 */
    int hour;/* 时间段年月日转化成的小时数 */

    List<StructTime> listTime = new ArrayList<>();

    /* 添加一个时间段 */
    public void addReplayTimeLine(int timeS, int timeE) {
        StructTime structTime = new StructTime();
        structTime.setTimeS(timeS);
        structTime.setTimeE(timeE);

        listTime.add(structTime);
    }


    public List<StructTime> getListTime() {
        return listTime;
    }

    public void setListTime(List<StructTime> listTime) {
        this.listTime = listTime;
    }

    public short getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = (short)year;
    }

    public byte getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = (byte)mon;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = (byte)day;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * Reads an 8-byte header (int, short, two bytes), then 8 bytes per segment, so a day with 3
     * segments takes 8 + 24 = 32 bytes. Parsed segments are appended to listTime without clearing
     * it first, so two calls on one object keep the segments from both reads.
     */
    public void readObject(DataInput in) throws IOException {
        this.num = in.readInt();
        this.year = in.readShort();
        this.mon = in.readByte();
        this.day = in.readByte();

        // A zero or negative num skips the loop and leaves the list as it was.
        for (int i = 0; i <num; i++) {
            StructTime time = new StructTime();
            time.readObject(in);
            listTime.add(time);
        }

    }

    @Override
    public String toString() {

        String str = "";
        // The loop runs to num rather than to listTime.size(). It prints only the first num
        // segments and throws IndexOutOfBoundsException if the list holds fewer than num.
        for (int i = 0; i < num; i++) {
            StructTime time = listTime.get(i);
            str += time.toString();
        }

        return "{" +
                "num  = " + num +
                ", " + str +
                '}';
    }

    /**
     * StructTime is an inner, non-static class, so each instance needs an enclosing
     * StructReplayTimeLine; both methods above create one from inside such an object.
     */
    public class StructTime {
        short hourS;
        byte minS;
        byte secS;

        short hourE; /* 时间段结束小时 */
        byte minE; /* 时间段结束分钟 */
        byte secE; /* 时间段结束秒 */

        int timeS;
        int timeE;

        public short getHourS() {
            return hourS;
        }

        public void setHourS(short hourS) {
            this.hourS = hourS;
        }

        public byte getMinS() {
            return minS;
        }

        public void setMinS(byte minS) {
            this.minS = minS;
        }

        public byte getSecS() {
            return secS;
        }

        public void setSecS(byte secS) {
            this.secS = secS;
        }

        public short getHourE() {
            return hourE;
        }

        public void setHourE(short hourE) {
            this.hourE = hourE;
        }

        public byte getMinE() {
            return minE;
        }

        public void setMinE(byte minE) {
            this.minE = minE;
        }

        public byte getSecE() {
            return secE;
        }

        public void setSecE(byte secE) {
            this.secE = secE;
        }

        public int getTimeS() {
            return timeS;
        }

        public void setTimeS(int timeS) {
            this.timeS = timeS;
        }

        public int getTimeE() {
            return timeE;
        }

        public void setTimeE(int timeE) {
            this.timeE = timeE;
        }

        public void readObject(DataInput in) throws IOException {
            hourS = in.readShort();
            minS = in.readByte();
            secS = in.readByte();

            hourE = in.readShort();
            minE = in.readByte();
            secE = in.readByte();

            // For 01:02:03 this gives 1*3600 + 2*60 + 3 = 3723. Minutes and seconds are signed
            // bytes, so any raw value above 127 would read as negative.
            timeS = this.hourS * 3600 + this.minS * 60 + this.secS;
            timeE = this.hourE * 3600 + this.minE * 60 + this.secE;
        }

        @Override
        public String toString() {
            return "{" +
                    "timeS  = " + hourS + ":" + minS + ":" + secS + "-->" + timeS +
                    ", timeE  = " + hourE + ":" + minE + ":" + secE + "-->" + timeE +
                    "}";
        }
    }
}
