/*
 * Stateless string helpers: mapping server language codes to local display names, hex encoding and
 * decoding of text in a given charset, numeric, IP, MAC and wireless-code checks, and rewriting a
 * dotted timestamp. The helpers are independent of one another. Only matchLocalStr reads stored
 * state, through SharedPreferencesUtil.getLoginDevType.
 */
package com.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /** 本地语言匹配服务器语言 */
    public static List<String> matchLocalStr(List<String> sysLanguages,
                                             String[] serphoneLanguages, String[] localephoneLanguages) {
        List<String> phoneLanguages = new ArrayList<String>();
        // Tracks whether a DE entry has already been numbered on device type 2. The first DE gets
        // " 1" and every later one gets " 2"; for example, DE, EN, DE yields the DE name with "
        // 1", the EN name, and the DE name with " 2".
        boolean is2Pad = false;
        for (int i = 0; i < sysLanguages.size(); ++i) {
            String sysLanguage = sysLanguages.get(i);
            // Empty entries are skipped without adding anything, so the result can be shorter than
            // sysLanguages.
            if (TextUtils.isEmpty(sysLanguage)) {
                continue;
            }
            int mi = 0;
            for (mi = 0; mi < serphoneLanguages.length; ++mi) {
                if (sysLanguage.equals(serphoneLanguages[mi])) {
                    if (SharedPreferencesUtil.getLoginDevType() == 2) {
                        if ("DE".equals(sysLanguage)) {
                            if (is2Pad) {
                                phoneLanguages.add(localephoneLanguages[mi] + " 2");
                            } else {
                                phoneLanguages.add(localephoneLanguages[mi] + " 1");
                                is2Pad = true;
                            }
                        } else {
                            phoneLanguages.add(localephoneLanguages[mi]);
                        }
                    } else {
                        phoneLanguages.add(localephoneLanguages[mi]);
                    }
                    break;
                }
            }
            // mi equals the array length only when the loop ended without a break, meaning no
            // server code matched.
            if (mi == serphoneLanguages.length) {
                phoneLanguages.add("unknown");
            }
        }
        return phoneLanguages;
    }

    /** 将string转为二进制编码的十六进制字符串 */
    public static String toCodeFormatHexStr(String str, String charset) {
        if (str == null || charset == null) {
            return null;
        }
        byte[] buf = null;
        try {
            buf = str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // Masking before formatting gives two lowercase hex digits for each byte; for example,
            // byte -1 becomes "ff" and 10 becomes "0a".
            builder.append(String.format("%02x", buf[i] & 0xFF));
        }
        return builder.toString();
    }

    /** 将二进制编码的十六进制字符串转为string */
    public static String HexStringToFormatCode(String hexStr, String charset) {
        if (hexStr == null || charset == null) {
            return null;
        }
        String str = null;
        byte[] buf = HexString2Bytes(hexStr);
        try {
            str = new String(buf, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /** 将十六进制字符串转为byte[] */
    public static byte[] HexString2Bytes(String src) {
        // Integer division drops a trailing odd character; "abc" yields one byte, built from "ab".
        byte[] ret = new byte[src.length() / 2];
        int j = 0;
        for (int i = 0; i < ret.length; i++) {
            char c0 = src.charAt(j++);
            char c1 = src.charAt(j++);
            ret[i] = (byte) (parse(c0) << 4 | parse(c1));
        }
        return ret;
    }

    /**
     * Chooses the digit base by comparing against 'a', then 'A', then falling back to '0'. For
     * example, 'f' gives 15, 'C' gives 12 and '7' gives 7, and the mask keeps every result in
     * 0..15.
     */
    private static int parse(char c) {
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    /** 正则表达式(验证s为数字且数值在range[start,range]) */
    public static boolean isRegNumVal(String s, int start, int range) {
        // The pattern also matches an empty string, but parseInt then throws, so empty input
        // returns false. A digit string too large for int also throws and returns false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(s);
        if (isNum.matches()) {
            try {
                int usePort = Integer.parseInt(s);
                if (usePort < start || usePort > range) {
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /** 正则表达式(验证数字长度在range[start,range]) */
    public static boolean isRegNumLen(String s, int start, int range) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(s);
        if (isNum.matches()) {
            // Because the pattern accepts an empty string, "" passes whenever start is 0 or less.
            if (s.length() < start || s.length() > range) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * IP地址字符串验证
     */
    public static boolean isIp(String ip) {
        // Each of the four parts is 0..255 without leading zeros, or a single '*'. Parts such as
        // 7, 42, 255 or * match, while 256 or 007 fail the whole string.
        String regex = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}" +
                "(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }

    /** MAC地址字符串验证 */
    public static boolean isMac(String mac) {
        // Requires six two-digit hex pairs in either case, separated only by colons.
        String regex = "^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mac);
        return matcher.matches();
    }

    /**
     * 将2017.06.29.16.08.36格式时间 改为2017-06-29 16:08:36格式
     */
    public static String formatDateTime(String time) {
        // Only strings of exactly 19 characters are rewritten; any other string, or null, is
        // returned as given.
        if (null == time || time.length() != 19) {
            return time;
        }

        String[] date = time.split("\\.");
        StringBuilder sb = new StringBuilder();
        // A 19-character string that does not split into exactly six dot-separated parts is
        // returned unchanged.
        if (date.length == 6) {// 2017.06.29.16.08.36格式
            time = sb.append(date[0] + "-").append(date[1] + "-").append(date[2] + " ").
                    append(date[3] + ":").append(date[4] + ":").append(date[5]).toString();
        }
        return time;
    }

    //利用正则表达式判断字符串是否是数字
    public static boolean isNumeric(String str) {
        // The star quantifier makes an empty string count as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证无线码：9位数字，每3位一组且小于256，空值视为正确
     */
    public static boolean isWirelessCodeCorrect(String codeInfo) {
        // Null or empty input is accepted as correct.
        if (codeInfo == null || codeInfo.length() == 0) {
            return true;
        } else {
            if (codeInfo.length() == 9) {//格式必须正确
                for (int start = 0; start < 9; ) {
                    int value;
                    // Splits the nine characters into three groups of three. For example,
                    // "255010000" gives 255, 10 and 0 and passes, while "256000000" fails on its
                    // first group.
                    int end = start + 3;
                    try {
                        value = Integer.valueOf(codeInfo.substring(start, end));
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (value >= 256) {
                        return false;
                    }
                    start = end;

                }
                return true;
            }
            return false;
        }
    }

}
