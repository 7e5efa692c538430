/*
 * Mutable holders for an area access reply made of a body part and a ret part. Nothing here is
 * computed, checked or defaulted beyond Java's own field defaults. The body gathers int ids, a
 * flow id, a token and three nested beans: access addresses and ports, game info, and queue info.
 * Any nested bean or string never set stays null, so readers walk from body to the nested bean and
 * check each step.
 */
package com.draletro.core.datacenter.entity;

/**
 * 区域分配相关实体类
 */
public class AreaAccessInfo {

    /**
     * Null until setBody runs; the ret part is held separately and is not linked to it.
     */
    private BodyBean body;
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
     * gid, uuid, ugid and uid are ints that read 0 when never set, which this class cannot tell
     * apart from an explicit 0.
     */
    public static class BodyBean {
        private AccessInfoBean access_info;
        private GameInfoBean game_info;
        private int gid;
        private String flow_id;
        private String token;
        private int uuid;
        private int ugid;
        private int uid;
        /**
         * Null when never set, so code reading queue details must check it before calling its
         * getters.
         */
        private QueueInfo queue_info;

        public AccessInfoBean getAccess_info() {
            return access_info;
        }

        public GameInfoBean getGame_info() {
            return game_info;
        }

        public int getGid() {
            return gid;
        }

        public String getFlow_id() {
            return flow_id;
        }

        public String getToken() {
            return token;
        }

        public int getUuid() {
            return uuid;
        }

        public int getUgid() {
            return ugid;
        }

        public int getUid() {
            return uid;
        }

        public QueueInfo getQueue_info() {
            return queue_info;
        }

        public void setAccess_info(AccessInfoBean access_info) {
            this.access_info = access_info;
        }

        public void setGame_info(GameInfoBean game_info) {
            this.game_info = game_info;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public void setFlow_id(String flow_id) {
            this.flow_id = flow_id;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUuid(int uuid) {
            this.uuid = uuid;
        }

        public void setUgid(int ugid) {
            this.ugid = ugid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setQueue_info(QueueInfo queue_info) {
            this.queue_info = queue_info;
        }

        /**
         * Its port is a String, while the ports in AccessInfoBean are ints, so code combining the
         * two needs a conversion.
         */
        public static class QueueInfo {
            private String address;
            /**
             * Plain int with no unit given here; reads 0 when unset.
             */
            private int ewtime;
            private String port;
            /**
             * rank and total are separate ints, with no check that rank stays within total.
             */
            private int rank;
            private String session_id;
            private int total;

            public String getAddress() {
                return address;
            }

            public int getEwtime() {
                return ewtime;
            }

            public String getPort() {
                return port;
            }

            public int getRank() {
                return rank;
            }

            public String getSession_id() {
                return session_id;
            }

            public int getTotal() {
                return total;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setEwtime(int ewtime) {
                this.ewtime = ewtime;
            }

            public void setPort(String port) {
                this.port = port;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public void setSession_id(String session_id) {
                this.session_id = session_id;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }

        /**
         * Holds two address and port pairs plus an area type int; the address strings are stored
         * without parsing or validation.
         */
        public static class AccessInfoBean {
            private String access_ipv4_address;
            private int access_ipv4_port;
            private String area_stun_address;
            private int area_stun_port;
            /**
             * No value of this int is interpreted in this class.
             */
            private int area_type;

            public String getAccess_ipv4_address() {
                return access_ipv4_address;
            }

            public int getAccess_ipv4_port() {
                return access_ipv4_port;
            }

            public String getArea_stun_address() {
                return area_stun_address;
            }

            public int getArea_stun_port() {
                return area_stun_port;
            }

            public int getArea_type() {
                return area_type;
            }

            public void setAccess_ipv4_address(String access_ipv4_address) {
                this.access_ipv4_address = access_ipv4_address;
            }

            public void setAccess_ipv4_port(int access_ipv4_port) {
                this.access_ipv4_port = access_ipv4_port;
            }

            public void setArea_stun_address(String area_stun_address) {
                this.area_stun_address = area_stun_address;
            }

            public void setArea_stun_port(int area_stun_port) {
                this.area_stun_port = area_stun_port;
            }

            public void setArea_type(int area_type) {
                this.area_type = area_type;
            }
        }

        /**
         * Holds a control info URL string and an int room id, both stored unchecked.
         */
        public static class GameInfoBean {
            private String control_info_url;
            private int roomid;

            public String getControl_info_url() {
                return control_info_url;
            }

            public int getRoomid() {
                return roomid;
            }

            public void setControl_info_url(String control_info_url) {
                this.control_info_url = control_info_url;
            }

            public void setRoomid(int roomid) {
                this.roomid = roomid;
            }
        }
    }

    /**
     * Unlike the cloud config RetBean, this one carries a request_id string and no info field;
     * code reads 0 when unset.
     */
    public static class RetBean {
        private int code;
        private String msg;
        private String request_id;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getRequest_id() {
            return request_id;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }
    }
}
