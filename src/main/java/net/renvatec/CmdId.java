/*
 * Request, response and notify command ids; each response id is its request id plus one, and END
 * carries 0.
 */
package net.renvatec;

public enum CmdId {

    REQ_STARTPLAY(10000), RSP_STARTPLAY(10001),
    REQ_STOPPLAY(10002), RSP_STOPPLAY(10003),
    NOTIFY(10008),

    END(0);

    int mCmdID;

    CmdId(int cmdID) {
        this.mCmdID = cmdID;
    }

    public int getCmdID() {
        return mCmdID;
    }

}
