/*
 * Static checks for game launch input. parseGameId turns a string into an int id and logs values
 * that are not positive. checkParamList runs checkParams on each Version's name, which must parse
 * as a JSON object, and stops at the first failure after reporting CODE_PARAMS_JSON_INVALID.
 */
package stream.control;

import app.debug.log.AppLogger;
import app.proto.Version;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.util.List;

public class GameParamsChecker {

    private static String logTag = "checker";

    public static int parseGameId(String gameId) {
        // Text that is not a number leaves the result at -1 and logs twice, once in the catch and
        // once in the non-positive check. A parsed zero or negative value is logged once and
        // returned unchanged: "abc" gives -1 and "0" gives 0.
        int id = -1;
        try{
            id = Integer.parseInt(gameId);
        }
        catch(Exception e){
            AppLogger.writeLog(6,logTag,"game id exception,id:"+gameId);
        }
        if (id <= 0) {
            AppLogger.writeLog(6,logTag,"game id exception,id:"+gameId);
        }
        return id;
    }

    public static boolean checkParams(int key,String value) {
        if (!isValidJson(value)) {
            // The code is reported on every failure; a list stops at its first bad entry, so it
            // reports once.
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_PARAMS_JSON_INVALID);
            return false;
        }
        return true;
    }

    public static boolean checkParamList(List<Version> params) {
        // A null or empty list counts as valid.
        if (params == null || params.size() == 0) {
            return true;
        }

        for (Version param: params) {
            // major is passed as the key and name as the JSON text, and only the text is checked.
            if (!checkParams(param.major,param.name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Any parse exception or null result counts as invalid. Only values for which isJsonObject() returns true
     * pass.
     */
    public static boolean isValidJson(String param) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(param);
            if (element == null) {
                return false;
            } else {

                // "{}" passes, while "[1]" or "5" parse without error but are not objects, so they
                // fail.
                if(element.isJsonObject() != true) {
                    return false;
                }
            }
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }
}
