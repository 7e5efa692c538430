/*
 * Decodes a raw frame into a ParsedMessage. The outer Checksum gives the command number and the
 * inner payload bytes. The command then selects which protobuf nano type the payload is parsed as.
 * For each known type, the name, request id and error code are copied from that type's own nested
 * fields, and the decoded message becomes the payload. Some commands set hasExtra, and several of
 * those leave reqId and errCode at 0. Decode failures are logged, reported to ErrorReporter and
 * returned as null.
 */
package net.rentarex.pending;

import app.debug.log.AppLogger;
import app.proto.Checksum;
import app.proto.Event;
import app.proto.Label;
import app.proto.Notice;
import app.proto.ProgressEvent;
import app.proto.Reply;
import app.proto.Report;
import app.proto.Request2;
import app.proto.ResultMessage;
import app.proto.Sample;
import app.proto.Snapshot;
import app.proto.StatusResponse;
import app.proto.Timing;
import app.proto.VideoInfo;
import app.proto.VideoStats;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public class MessageParser {

    private String tag = "ParseData";

    /**
     * Fields keep their defaults (empty name, zeros, null payload) when a command does not supply
     * them; as an inner class, each instance is tied to a MessageParser.
     */
    public class ParsedMessage{
        public String name = "";
        public int cmd = 0;
        public int reqId = 0;
        public int errCode = 0;
        public Object payload = null;
        /**
         * Set for commands 15, 16, 17, 18, 29, 30, 39 and 41 and for any unrecognized command.
         */
        public boolean hasExtra = false;
    }

    /**
     * Returns null when decoding fails with InvalidProtocolBufferNanoException. An unknown cmd still yields a result with null
     * payload and hasExtra set.
     */
    public ParsedMessage parse(Object obj) {
        // The argument must be a byte array; any other type fails this cast with a
        // ClassCastException, which the catch below does not handle.
        byte[] buffer = (byte[])obj;

        // Stays null unless every decode step succeeds, which is how callers detect a failed
        // parse.
        ParsedMessage result = null;
        int cmd = 0;
        int reqId = 0;
        int code = 0;
        String name = "";
        MessageNano message = null;
        boolean hasExtra = false;

        try {
            // The outer frame's sequence field carries the command number and its payload field
            // the inner message bytes.
            Checksum frame = Checksum.parseFrom(buffer);
            cmd = frame.sequence;
            byte[] packet = frame.payload;

            // Commands 2, 4, 10, 12, 14, 20, 24, 26, 28, 44 and 46 all decode as Reply and take
            // the name from header.label, the request id from body.count and the error code from
            // body.index.
            if (cmd == 2) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 4) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 6) {
                // Other types keep the same three values under different field names; a
                // StatusResponse, for example, reads them from record.label, tag.count and
                // tag.index.
                StatusResponse msg = StatusResponse.parseFrom(packet);
                name = msg.record.label;
                reqId = msg.tag.count;
                code = msg.tag.index;
                message = msg;
            } else if (cmd == 8) {
                ResultMessage msg = ResultMessage.parseFrom(packet);
                name = msg.item.label;
                reqId = msg.info.count;
                code = msg.info.index;
                message = msg;
            } else if (cmd == 10) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 12) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 14) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 20) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 22) {
                VideoStats msg = VideoStats.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 24) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 26) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 28) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 32) {
                Request2 msg = Request2.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 15) {
                Label msg = Label.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 16) {
                Notice msg = Notice.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
                hasExtra = true;
            } else if (cmd == 17) {
                Report msg = Report.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 18) {
                Notice msg = Notice.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 29) {
                Timing msg = Timing.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 30) {
                Notice msg = Notice.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 34) {
                Snapshot msg = Snapshot.parseFrom(packet);
                name = msg.info.label;
                reqId = msg.config.count;
                code = msg.config.index;
                message = msg;
            } else if (cmd == 36) {
                ProgressEvent msg = ProgressEvent.parseFrom(packet);
                name = msg.record.label;
                reqId = msg.tag.count;
                code = msg.tag.index;
                message = msg;
            } else if (cmd == 44) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 46) {
                Reply msg = Reply.parseFrom(packet);
                name = msg.header.label;
                reqId = msg.body.count;
                code = msg.body.index;
                message = msg;
            } else if (cmd == 38) {
                VideoInfo msg = VideoInfo.parseFrom(packet);
                name = msg.header.label;
                message = msg;
            } else if (cmd == 39) {
                Sample msg = Sample.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else if (cmd == 41) {
                Event msg = Event.parseFrom(packet);
                name = msg.header.label;
                message = msg;
                hasExtra = true;
            } else {
                AppLogger.writeLog(6, tag, "parse onMessage unrecognized cmd:" + cmd);
                hasExtra = true;
            }

            // Built only after decoding succeeded, so a caught exception leaves result null.
            result = new ParsedMessage();
            result.cmd = cmd;
            result.name = name;
            result.reqId = reqId;
            result.errCode = code;
            result.payload = message;
            result.hasExtra = hasExtra;

        } catch (InvalidProtocolBufferNanoException e1) {
            // cmd is 0 if the outer frame failed to decode; otherwise it is the command whose
            // payload could not be decoded.
            AppLogger.writeLog(6, tag, "parse onMessage fail, cmdID:" + cmd);
            // Every decode failure is reported under the same status code, whatever the command.
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_REQ_LAUNCH_GAME_PARSE_MSG_FAIL);
        }

        return result;
    }

}
