package com.draletro.core.datacenter.entity;

/**
 * Reply of the union queue's rank request: the result header and the queue state.
 */
public class UnionQueueInfo {

    /**
     * Uses AreaAccessInfo's header type, so both replies share one result shape.
     */
    private AreaAccessInfo.RetBean ret;
    private BodyBean body;

    public AreaAccessInfo.RetBean getRet() {
        return ret;
    }

    public BodyBean getBody() {
        return body;
    }

    /**
     * queue_flag 0 while waiting (poll again after seg_interval seconds), 1 once flow_id is given.
     */
    public static class BodyBean {
        private int queue_flag;
        private int seg_interval;
        private int rank;
        private int total;
        private int ewtime;
        /**
         * Null while queue_flag is 0. Read it only once the flag is 1.
         */
        private String flow_id;

        public int getQueue_flag() {
            return queue_flag;
        }

        public int getSeg_interval() {
            return seg_interval;
        }

        public int getRank() {
            return rank;
        }

        public int getTotal() {
            return total;
        }

        public int getEwtime() {
            return ewtime;
        }

        public String getFlow_id() {
            return flow_id;
        }
    }
}
