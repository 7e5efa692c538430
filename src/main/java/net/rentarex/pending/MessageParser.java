package net.rentarex.pending;

import app.debug.log.AppLogger;
import app.proto.Checksum;
import app.proto.Cmd10Message;
import app.proto.Cmd12Message;
import app.proto.Cmd14Message;
import app.proto.Cmd15Message;
import app.proto.Cmd16Message;
import app.proto.Cmd17Message;
import app.proto.Cmd18Message;
import app.proto.Cmd20Message;
import app.proto.Cmd22Message;
import app.proto.Cmd24Message;
import app.proto.Cmd26Message;
import app.proto.Cmd28Message;
import app.proto.Cmd29Message;
import app.proto.Cmd2Message;
import app.proto.Cmd30Message;
import app.proto.Cmd32Message;
import app.proto.Cmd34Message;
import app.proto.Cmd36Message;
import app.proto.Cmd38Message;
import app.proto.Cmd39Message;
import app.proto.Cmd41Message;
import app.proto.Cmd44Message;
import app.proto.Cmd46Message;
import app.proto.Cmd4Message;
import app.proto.Cmd8Message;
import app.proto.StatusResponse;
import e.b.b.a.d_2;
import e.b.b.a.e_2;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

/**
 * Decodes one framed message into a ParsedMessage by command number.
 */
public class MessageParser {

    private String tag = "ParseData";

    public class ParsedMessage{
        public String name = "";
        public int cmd = 0;
        public int reqId = 0;
        public int errCode = 0;
        public Object payload = null;
        public boolean hasExtra = false;
    }

    /**
     * Returns null when decoding fails with d_2. An unknown cmd still yields a result with null
     * payload and hasExtra set.
     */
    public ParsedMessage parse(Object obj) {
        byte[] buffer = (byte[])obj;

        ParsedMessage result = null;
        int cmd = 0;
        int reqId = 0;
        int code = 0;
        String name = "";
        e_2 message = null;
        boolean hasExtra = false;

        try {
            Checksum frame = Checksum.parseFrom(buffer);
            // The frame's sequence field carries the command number that selects the payload type.
            cmd = frame.sequence;
            byte[] packet = frame.payload;

            if (cmd == 2) {
                Cmd2Message msg = Cmd2Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 4) {
                Cmd4Message msg = Cmd4Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 6) {
                StatusResponse msg = StatusResponse.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 8) {
                Cmd8Message msg = Cmd8Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 10) {
                Cmd10Message msg = Cmd10Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 12) {
                Cmd12Message msg = Cmd12Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 14) {
                Cmd14Message msg = Cmd14Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 20) {
                Cmd20Message msg = Cmd20Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 22) {
                Cmd22Message msg = Cmd22Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 24) {
                Cmd24Message msg = Cmd24Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 26) {
                Cmd26Message msg = Cmd26Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 28) {
                Cmd28Message msg = Cmd28Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 32) {
                Cmd32Message msg = Cmd32Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 15) {
                Cmd15Message msg = Cmd15Message.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 16) {
                Cmd16Message msg = Cmd16Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
                hasExtra = true;
            } else if (cmd == 17) {
                Cmd17Message msg = Cmd17Message.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 18) {
                Cmd18Message msg = Cmd18Message.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 29) {
                Cmd29Message msg = Cmd29Message.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 30) {
                Cmd30Message msg = Cmd30Message.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 34) {
                Cmd34Message msg = Cmd34Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 36) {
                Cmd36Message msg = Cmd36Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 44) {
                Cmd44Message msg = Cmd44Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 46) {
                Cmd46Message msg = Cmd46Message.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.reqId;
                code = msg.body.errCode;
                message = msg;
            } else if (cmd == 38) {
                Cmd38Message msg = Cmd38Message.parseFrom(packet);
                name = msg.header.label;
                message = msg;
            } else if (cmd == 39) {
                Cmd39Message msg = Cmd39Message.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 41) {
                Cmd41Message msg = Cmd41Message.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else {
                AppLogger.writeLog(6, tag, "parse onMessage unrecognized cmd:" + cmd);
                hasExtra = true;
            }

            result = new ParsedMessage();
            result.cmd = cmd;
            result.name = name;
            result.reqId = reqId;
            result.errCode = code;
            result.payload = message;
            result.hasExtra = hasExtra;

        } catch (d_2 e1) {
            // cmd is still 0 if the outer frame itself failed to decode.
            AppLogger.writeLog(6, tag, "parse onMessage fail, cmdID:" + cmd);
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_REQ_LAUNCH_GAME_PARSE_MSG_FAIL);
        }

        return result;
    }

}
