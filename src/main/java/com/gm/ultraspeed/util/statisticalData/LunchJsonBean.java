/*
 * Builds the JSON text for the app-launch session report by formatting static fields into fixed
 * string templates. Every field is static, so all instances share one set of values. Callers
 * assign the fields and then call toString on a LunchJsonBean, which embeds Data's own toString,
 * so a FirstDataBean held in Data adds a nested Device object.
 */
package com.gm.ultraspeed.util.statisticalData;

/**
 * 【app启动统计session接口】的json构造类
 */
public class LunchJsonBean {
    public static BaseDataBean Data ;

    public static boolean NeedSendDeviceInfo = false;//是否需要上报设备信息
    public static String Mcode = "";
    public static String Code = "";
    public static String Pid = "";
    public static String UpdateCode = "";

    @Override
    public String toString() {
        // A null Data is formatted as the bare word null, giving "Data":null in the output.
        return String.format("{\"Mcode\":\"%s\",\"Code\":\"%s\",\"Pid\":\"%s\",\"UpdateCode\":\"%s\",\"Data\":%s}", Mcode, Code, Pid, UpdateCode, Data);
    }

    public static class BaseDataBean {
        public static String Channel;
        public static int Ver;
        public static String Os;
        public static String Lang;

        @Override
        public String toString() {

            // Ver is an int but is wrapped in quotes, so Ver 12 is written as "Ver":"12".
            return String.format("{\"Channel\":\"%s\",\"Ver\":\"%d\",\"Os\":\"%s\",\"Lang\":\"%s\"}", Channel, Ver, Os, Lang);
        }
    }

    public static class FirstDataBean extends BaseDataBean {
        public static DeviceBean Device;
        public FirstDataBean() {
        }

        @Override
        public String toString() {
            // Channel, Ver, Os and Lang are the static fields inherited from BaseDataBean, so
            // every instance of either class prints the same values.
            return String.format("{\"Channel\":\"%s\",\"Ver\":\"%d\",\"Os\":\"%s\",\"Lang\":\"%s\",\"Device\":%s}", Channel, Ver, Os, Lang, Device);
        }
    }

    public static class DeviceBean {
        public static String Brand;
        public static String Model;
        public static String Scr;
        public static String Spn;

        @Override
        public String toString() {
            return String.format("{\"Brand\":\"%s\",\"Model\":\"%s\",\"Scr\":\"%s\",\"Spn\":\"%s\"}", Brand, Model, Scr, Spn);
        }
    }

}
