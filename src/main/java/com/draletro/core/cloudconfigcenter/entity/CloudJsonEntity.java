/*
 * Mutable data holders for a cloud configuration reply, split into a body part and a ret part.
 * CloudJsonEntity only wires the two together and does no parsing, checking or defaulting itself.
 * BodyBean carries timing numbers, a key name, a list of strings and three lists of nested beans;
 * RetBean carries a code and two texts. Each getter returns the stored reference, so a list handed
 * to a setter stays shared with the caller. Any field never set stays null, zero or false. Only
 * QosReportConfigBean makes its fields public, so its values can change without going through its
 * setters.
 */
package com.draletro.core.cloudconfigcenter.entity;

import java.util.List;

public class CloudJsonEntity {
    /**
     * Stays null until setBody runs, so calling getBody().getX() on an object that never got a
     * body throws NullPointerException.
     */
    private BodyBean body;
    /**
     * Likewise null until setRet runs; the object never derives ret from body or the reverse.
     */
    private RetBean ret;

    public BodyBean getBody() {
        return body;
    }

    public RetBean getRet() {
        return ret;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public void setRet(RetBean ret) {
        this.ret = ret;
    }

    /**
     * Int fields read 0 and list fields read null when never set, so to a reader an absent list
     * and an empty list are different states.
     */
    public static class BodyBean {
        private int exchangeResourceTime;
        private String key_name;
        private int maxDecodeBlockTime;
        /**
         * Null until set; getAddress hands back this same list, so edits made through the getter
         * change this bean.
         */
        private List<AddressBean> address;
        private List<CompatibaleKeyboardCmdBean> compatibaleKeyboardCmd;
        private List<QosReportConfigBean> qosReportConfig;
        /**
         * Plain strings; nothing in this class matches against this list or looks anything up in
         * it.
         */
        private List<String> decoderBlockList;
        private int catonTimeMs;

        public int getExchangeResourceTime() {
            return exchangeResourceTime;
        }

        public String getKey_name() {
            return key_name;
        }

        public int getMaxDecodeBlockTime() {
            return maxDecodeBlockTime;
        }

        public List<AddressBean> getAddress() {
            return address;
        }

        public List<CompatibaleKeyboardCmdBean> getCompatibaleKeyboardCmd() {
            return compatibaleKeyboardCmd;
        }

        public List<QosReportConfigBean> getQosReportConfig() {
            return qosReportConfig;
        }

        public List<String> getDecoderBlockList() {
            return decoderBlockList;
        }

        public int getCatonTimeMs() {
            return catonTimeMs;
        }

        public void setExchangeResourceTime(int exchangeResourceTime) {
            this.exchangeResourceTime = exchangeResourceTime;
        }

        public void setKey_name(String key_name) {
            this.key_name = key_name;
        }

        public void setMaxDecodeBlockTime(int maxDecodeBlockTime) {
            this.maxDecodeBlockTime = maxDecodeBlockTime;
        }

        public void setAddress(List<AddressBean> address) {
            this.address = address;
        }

        public void setCompatibaleKeyboardCmd(List<CompatibaleKeyboardCmdBean> compatibaleKeyboardCmd) {
            this.compatibaleKeyboardCmd = compatibaleKeyboardCmd;
        }

        public void setQosReportConfig(List<QosReportConfigBean> qosReportConfig) {
            this.qosReportConfig = qosReportConfig;
        }

        public void setDecoderBlockList(List<String> decoderBlockList) {
            this.decoderBlockList = decoderBlockList;
        }

        public void setCatonTimeMs(int catonTimeMs) {
            this.catonTimeMs = catonTimeMs;
        }

        /**
         * Builds the text by plain concatenation and leaves out catonTimeMs. The nested beans have
         * no toString of their own, so list elements print as Object.toString class-and-hash text,
         * and a null list prints as "null".
         */
        @Override
        public String toString() {
            return "BodyBean{" +
                    "exchangeResourceTime=" + exchangeResourceTime +
                    ", key_name='" + key_name + '\'' +
                    ", maxDecodeBlockTime=" + maxDecodeBlockTime +
                    ", address=" + address +
                    ", compatibaleKeyboardCmd=" + compatibaleKeyboardCmd +
                    ", decoderBlockList=" + decoderBlockList +
                    ", qosReportConfig=" + qosReportConfig +
                    '}';
        }

        /**
         * One entry of the address list. Every field is independent and unchecked, so URLs and
         * keys are stored exactly as given, including null.
         */
        public static class AddressBean {
            private String accessKey;
            private String accessSecret;
            /**
             * Read through isAuth() and written through setAuth(boolean); both accessor names drop
             * the field's "is" prefix.
             */
            private boolean isAuth;
            private String authUrl;
            private String bizId;
            private String investigate_url;
            /**
             * Unlike isAuth, this flag keeps its prefix in both accessors: isIsUnion() and
             * setIsUnion(boolean).
             */
            private boolean isUnion;
            private String log_url;

            /**
             * Plain int with no unit conversion in this class; reads 0 when never set.
             */
            private int unionDnsExpired;
            private String union_url;
            private String water_url;
            private String appId;

            public String getAccessKey() {
                return accessKey;
            }

            public String getAccessSecret() {
                return accessSecret;
            }

            public boolean isAuth() {
                return isAuth;
            }

            public String getAuthUrl() {
                return authUrl;
            }

            public String getBizId() {
                return bizId;
            }

            public String getInvestigate_url() {
                return investigate_url;
            }

            public boolean isIsUnion() {
                return isUnion;
            }

            public String getLog_url() {
                return log_url;
            }

            public int getUnionDnsExpired() {
                return unionDnsExpired;
            }

            public String getUnion_url() {
                return union_url;
            }

            public String getWater_url() {
                return water_url;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public void setAccessSecret(String accessSecret) {
                this.accessSecret = accessSecret;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public void setAuth(boolean auth) {
                isAuth = auth;
            }

            public String getAppId() {
                return appId;
            }

            public void setAuthUrl(String authUrl) {
                this.authUrl = authUrl;
            }

            public void setBizId(String bizId) {
                this.bizId = bizId;
            }

            public void setInvestigate_url(String investigate_url) {
                this.investigate_url = investigate_url;
            }

            public void setIsUnion(boolean isUnion) {
                this.isUnion = isUnion;
            }

            public void setLog_url(String log_url) {
                this.log_url = log_url;
            }

            public void setUnionDnsExpired(int unionDnsExpired) {
                this.unionDnsExpired = unionDnsExpired;
            }

            public void setUnion_url(String union_url) {
                this.union_url = union_url;
            }

            public void setWater_url(String water_url) {
                this.water_url = water_url;
            }
        }

        /**
         * Pairs a device info string with its list of keyboard command entries; nothing here
         * filters the list by device.
         */
        public static class CompatibaleKeyboardCmdBean {
            private String deviceInfo;
            private List<KeyboardCmdsBean> keyboardCmds;

            public String getDeviceInfo() {
                return deviceInfo;
            }

            public List<KeyboardCmdsBean> getKeyboardCmds() {
                return keyboardCmds;
            }

            public void setDeviceInfo(String deviceInfo) {
                this.deviceInfo = deviceInfo;
            }

            public void setKeyboardCmds(List<KeyboardCmdsBean> keyboardCmds) {
                this.keyboardCmds = keyboardCmds;
            }

            /**
             * One entry holding two ints, oldcmd and newcmd; the class stores them side by side
             * and applies no mapping between them.
             */
            public static class KeyboardCmdsBean {
                private int oldcmd;
                private int newcmd;

                public int getOldcmd() {
                    return oldcmd;
                }

                public int getNewcmd() {
                    return newcmd;
                }

                public void setOldcmd(int oldcmd) {
                    this.oldcmd = oldcmd;
                }

                public void setNewcmd(int newcmd) {
                    this.newcmd = newcmd;
                }
            }
        }

        /**
         * The fields are public and also have accessors, so code may assign them directly; both
         * paths read and write the same storage.
         */
        public static class QosReportConfigBean {
            /**
             * startMs and endMs are plain longs with no ordering check, so an endMs below startMs
             * is stored as is.
             */
            public long startMs;
            public long endMs;
            /**
             * Held separately from the uuidStart and uuidEnd pair below; this class never compares
             * a uuid against either of them.
             */
            public List<Integer> uuidLists;
            public int uuidStart;
            public int uuidEnd;
            public String periodReportUrl;
            public String detailReportUrl;
            public String accessKey;
            /**
             * Both booleans read false when never set.
             */
            public boolean periodReportEnable;
            public boolean detailReportEnable;
            /**
             * No unit is fixed in this class; reads 0 when never set.
             */
            public int period;
            public int rttMaxPercent;
            /**
             * Stays null when never set; getLagLevel returns that null rather than an empty list.
             */
            public List<Integer> lagLevel;

            public long getStartMs() {
                return startMs;
            }

            public long getEndMs() {
                return endMs;
            }

            public List<Integer> getUuidLists() {
                return uuidLists;
            }

            public int getUuidStart() {
                return uuidStart;
            }

            public int getUuidEnd() {
                return uuidEnd;
            }

            public String getPeriodReportUrl() {
                return periodReportUrl;
            }

            public String getDetailReportUrl() {
                return detailReportUrl;
            }

            public String getAccessKey() {
                return accessKey;
            }

            public boolean isPeriodReportEnable() {
                return periodReportEnable;
            }

            public boolean isDetailReportEnable() {
                return detailReportEnable;
            }

            public int getPeriod() {
                return period;
            }

            public int getRttMaxPercent() {
                return rttMaxPercent;
            }

            public List<Integer> getLagLevel() {
                return lagLevel;
            }

            public void setStartMs(long startMs) {
                this.startMs = startMs;
            }

            public void setEndMs(long endMs) {
                this.endMs = endMs;
            }

            public void setUuidLists(List<Integer> uuidLists) {
                this.uuidLists = uuidLists;
            }

            public void setUuidStart(int uuidStart) {
                this.uuidStart = uuidStart;
            }

            public void setUuidEnd(int uuidEnd) {
                this.uuidEnd = uuidEnd;
            }

            public void setPeriodReportUrl(String periodReportUrl) {
                this.periodReportUrl = periodReportUrl;
            }

            public void setDetailReportUrl(String detailReportUrl) {
                this.detailReportUrl = detailReportUrl;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public void setPeriodReportEnable(boolean periodReportEnable) {
                this.periodReportEnable = periodReportEnable;
            }

            public void setDetailReportEnable(boolean detailReportEnable) {
                this.detailReportEnable = detailReportEnable;
            }

            public void setPeriod(int period) {
                this.period = period;
            }

            public void setRttMaxPercent(int rttMaxPercent) {
                this.rttMaxPercent = rttMaxPercent;
            }

            public void setLagLevel(List<Integer> lagLevel) {
                this.lagLevel = lagLevel;
            }
        }
    }

    /**
     * Status part of the reply. code reads 0 and both strings read null when unset, and no code
     * value is interpreted here.
     */
    public static class RetBean {
        private String info;
        private String msg;
        private int code;

        public String getInfo() {
            return info;
        }

        public String getMsg() {
            return msg;
        }

        public int getCode() {
            return code;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }
}
