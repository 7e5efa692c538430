/*
 * Holds process-wide account state behind a lazily created singleton. The channel stored by
 * setChannel is matched against a fixed list filled in the constructor. The other checks read
 * DataCenter and CloudConfigHolder afresh on each call, so they follow whatever those hold at that
 * moment.
 */
package app.account;

import android.text.TextUtils;

import app.datacenter.DataCenter;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;

import java.util.ArrayList;
import java.util.List;

public class AccountState {
    private String channel;

    private List<String> hashes = new ArrayList<>();

    private List<String> extraHashes = new ArrayList<>();

    /**
     * Double-checked locking on the volatile field below, so concurrent first callers still get
     * one shared instance.
     */
    public static AccountState getInstance() {
        if (instance == null) {
            synchronized(AccountState.class) {
                if (instance == null) {
                    instance = new AccountState();
                }
            }
        }
        return instance;
    }

    public static volatile AccountState instance;

    private AccountState() {
        hashes.add("6a235f5326af0e219dd0faea5dbde316");
        hashes.add("f20f1a6a585bbee6ba60f34525e9b0ad");
        hashes.add("63b50e31272dc3f1e27f094e3651963a");
        hashes.add("5ca6c489b3534f5f6fd236519afa6860");
        extraHashes.add("89c8e8af5f58e3e9d37d44efe220ed91");
    }


    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isIptv() {
        // Substring match, so any platform text that contains "iptv" counts, and the match is
        // case-sensitive.
        return DataCenter.getInstance().getAppData().platform.contains("iptv");
    }


    /**
     * A null or empty channel is never known. Otherwise the channel must equal one entry of hashes
     * exactly and case-sensitively. The loop runs through every entry, but the result is the same
     * as stopping at the first match.
     */
    public boolean isKnownChannel() {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }

        boolean isKnownChannel = false;
        for (String hash: hashes) {
            if (channel.equals(hash)) {
                isKnownChannel = true;
            }
        }

        return isKnownChannel;
    }

    /**
     * True once the cloud config holds an address to reach the union with.
     */
    public boolean isReady() {
        return CloudConfigHolder.getInstance().findAddress() != null;
    }

    /**
     * True once the union has given this session a user token.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(DataCenter.getInstance().getAppData().token);
    }
}
