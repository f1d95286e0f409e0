/*
 * Holds the launch-report fields listed in its comment: country, an error-log integer, status and
 * a nested update description, each with a getter and setter. The nested Update carries version,
 * name, URL, log text and a Force integer. Both classes' toString build a JSON-like string from
 * their current fields, with Update's string nested inside the outer object.
 */
package com.gm.ultraspeed.util.statisticalData;

public class LunchReportJsonBean {

    /**
     * Country : string
     * ErrLog : 0
     * Status : string
     * Update : {"Ver":"string","Name":"string","Url":"string","Log":"string","Force":0}
     */

    private String Country;
    /**
     * Defaults to 0 until setErrLog is called, and Force inside Update behaves the same way.
     */
    private int ErrLog;
    private String Status;
    /**
     * Unlike the other fields this is a nested object; when it is null, toString writes
     * "Update":null.
     */
    private Update Update;

    public static class Update {
        /**
         * Ver : string
         * Name : string
         * Url : string
         * Log : string
         * Force : 0
         */

        private String Ver;
        private String Name;
        private String Url;
        private String Log;
        private int Force;

        public String getVer() {
            return Ver;
        }

        public void setVer(String Ver) {
            this.Ver = Ver;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String Url) {
            this.Url = Url;
        }

        public String getLog() {
            return Log;
        }

        public void setLog(String Log) {
            this.Log = Log;
        }

        public int getForce() {
            return Force;
        }

        public void setForce(int Force) {
            this.Force = Force;
        }

        @Override
        public String toString() {
            // Force is an int but is printed inside quotes, so Force 1 appears as "Force":"1".
            return String.format("{\"Ver\":\"%s\",\"Name\":\"%s\",\"Url\":\"%s\",\"Log\":\"%s\",\"Force\":\"%s\"}", Ver, Name, Url, Log, Force);
        }
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public int getErrLog() {
        return ErrLog;
    }

    public void setErrLog(int ErrLog) {
        this.ErrLog = ErrLog;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public LunchReportJsonBean.Update getUpdate() {
        return Update;
    }

    public void setUpdate(LunchReportJsonBean.Update Update) {
        this.Update = Update;
    }

    @Override
    public String toString() {
        // ErrLog is quoted the same way as Force, while Update is inserted without quotes through
        // its own toString.
        return String.format("{\"Country\":\"%s\",\"ErrLog\":\"%s\",\"Status\":\"%s\",\"Update\":%s}", Country, ErrLog, Status, Update);
    }

}
