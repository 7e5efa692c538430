/*
 * Builds the network addresses for a session and keeps values handed in at run time. The union
 * apply and release URLs, the websocket endpoint, and the report, log and water URLs are derived
 * from the address that CloudConfigHolder holds at call time. A host given through setHost
 * replaces the cloud host for the union and investigate URLs only. Vendor checks read the vendor
 * name from DataCenter on every call, and each feature switch at the end maps onto exactly one
 * vendor. reset drops the singleton, so the next getInstance builds one with default fields.
 */
package app.config;

import app.account.AccountState;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;

public class AppConfig {


    private String overrideHost;
    private String unionName;
    private int port = 0;

    private static AppConfig instance = null;

    public static int maxRetries = 4;
    /**
     * Timeout in ms that the ACC requests carry.
     */
    public static int defaultTimeout = 10000;

    private String accessIp;
    private String accessKey;
    private String secretKey;
    /**
     * Domain of the LS servers; while it is empty the LS address from the allocation is used as
     * it is.
     */
    public String lsDomain = "";
    public boolean alternateLaunch;
    public boolean fastStatsRefresh;



    /**
     * Returned only by getMiguHost. The same-named locals in getInvestigateHost and getUnionHost
     * are cloud addresses, not this field.
     */
    private String defaultHost = "union-cv6-zj.gamehost.example";

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized(AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public static AppConfig instance() {
        return getInstance();
    }

    private String getInvestigateHost() {
        // The cloud address is read before the override is checked, so findAddress must return
        // non-null even when an override host is set.
        String defaultHost = CloudConfigHolder.getInstance().findAddress().getInvestigate_url();
        String host = defaultHost;

        if (this.overrideHost != null) {
            host = this.overrideHost;
        }

        return host;
    }

    private String getUnionHost() {
        String defaultHost = CloudConfigHolder.getInstance().findAddress().getUnion_url();
        String host = defaultHost;
        if (this.overrideHost != null) {
            host = overrideHost;
        }
        return host;
    }

    /**
     * Only the static reference is cleared. Callers holding the old object keep using it, while
     * the next getInstance starts over without override host, access ip, port or union name.
     */
    public void reset() {
        instance = null;
    }

    public void setKey(String key) {
        // no-op
    }


    public void setAccessPort(int port) {
        this.port = port;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    /**
     * The key is only forwarded to onHostChanged, whose body is empty. The ip becomes the host for
     * later union and investigate URLs.
     */
    public void setHost(String key, String ip) {
        AppLogger.writeLog(9, "NetApi", "API-> setHost,key:" + key + ",ip:" + ip);
        this.overrideHost = ip;
        this.onHostChanged(key);
    }

    public void onHostChanged(String key) {
        // no-op
    }

    public String getUnionName() {
        return this.unionName;
    }

    public String getBaseUrl() {
        return "http://" + getUnionHost() + "/v3/union/apply";
    }

    public String getApplySignPath() {
        return "/v3/union/apply";
    }

    public String getSocketBaseUrl() {
        // When the cloud address is not a union, the cloud union url is used. Otherwise the core
        // data's server ip is joined with the port from setAccessPort, which is 0 if it was never
        // set. Both forms end in "?token=", so the caller appends the token. The setHost override
        // plays no part here.
        if (!CloudConfigHolder.getInstance().findAddress().isIsUnion()) {
            return "ws://" + CloudConfigHolder.getInstance().findAddress().getUnion_url() + "/v1/endpoint?token=";
        } else {
            return "ws://" + DataCenter.getInstance().getCoreData().getServerIp() + ":" + this.port + "/v1/endpoint?token=";
        }
    }

    public String getReportWjUrl() {
        return "http://" + getInvestigateHost() + "/v1/micro/reportwj";
    }

    public String getLogServerUrl() {
        // Unlike the union URLs, a missing cloud address gives an empty string here instead of a
        // lookup on null.
        if (CloudConfigHolder.getInstance().findAddress() == null) {
            return "";
        }
        return CloudConfigHolder.getInstance().findAddress().getLog_url();
    }
    public String getMiguHost(){
        if(isMigu())
            return this.defaultHost;
        else return "";
    }
    public String getWaterUrl() {
        if (CloudConfigHolder.getInstance().findAddress() == null) {
            return "";
        }
        return CloudConfigHolder.getInstance().findAddress().getWater_url();
    }

    public String getUnionHostOnly() {
        // For a known channel the union host comes from the cloud address. Otherwise the name from
        // setUnionName is used, which is null until that setter runs.
        if (AccountState.getInstance().isKnownChannel()) {
            // Keeps the text before the first colon, so "host:9000" gives "host". A union
            // address without a colon is returned whole.
            String unionUrl = CloudConfigHolder.getInstance().findAddress().getUnion_url();
            int colon = unionUrl.indexOf(":");
            return colon < 0 ? unionUrl : unionUrl.substring(0, colon);
        } else {
            return this.unionName;
        }
    }

    public int getServerPort() {
        return this.port;
    }

    public String getReleaseUrl() {
        return "http://" + getUnionHost() + "/v3/union/release";
    }

    public String getReleaseSignPath() {
        return "/v3/union/release";
    }


    public int getUnionPort() {
        int port = 0;
        try {
            // Takes the text after the first colon, so "host:9000" gives 9000 and "host:9000:x"
            // also gives 9000. A missing colon, a non-number or a missing address throws, and the
            // catch leaves 0.
            port = Integer.parseInt(CloudConfigHolder.getInstance().findAddress().getUnion_url().split(":")[1]);
        } catch (Exception e) {

        }
        return port;
    }


    public boolean isPhytent() {
        // Each vendor check is a case-sensitive substring test on vendorName.
        return DataCenter.getInstance().getAppData().vendorName.contains("phytent");
    }



    public boolean isDouyu() {
        return DataCenter.getInstance().getAppData().vendorName.contains("douyu");
    }

    public boolean isKwai() {
        return DataCenter.getInstance().getAppData().vendorName.contains("kwai");
    }

    public boolean isMigu() {
        return DataCenter.getInstance().getAppData().vendorName.contains("migu");
    }

    public boolean isNetease() {
        return DataCenter.getInstance().getAppData().vendorName.contains("netease");
    }


    public boolean isRalmevex() {
        return DataCenter.getInstance().getAppData().vendorName.contains("ralmevex");
    }

    /**
     * The access server that the union apply assigned; the ACC socket and the ping go to it.
     */
    public void setAccessIp(String ip) {
        this.accessIp = ip;
    }

    /**
     * This is null until setAccessIp runs. getHost, getHostAddress, getPowerConfig and
     * getPowerMode all return this same value.
     */
    public String getServerHost() {
        return this.accessIp;
    }

    public String getHost() {
        return getServerHost();
    }

    public String getHostAddress() {
        return getServerHost();
    }

    public String getPowerConfig() {
        return getServerHost();
    }

    public String getPowerMode() {
        return getServerHost();
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getLsDomain() {
        return this.lsDomain;
    }

    public boolean isAlternateLaunch() {
        return this.alternateLaunch;
    }

    public boolean isFastStatsRefresh() {
        return this.fastStatsRefresh;
    }

    public boolean isTestEnv() {
        // serverEnv 1 means test and 2 means staging; any other value is neither.
        return DataCenter.getInstance().getTestConfig().serverEnv == 1;
    }

    public boolean isStagingEnv() {
        return DataCenter.getInstance().getTestConfig().serverEnv == 2;
    }

    /**
     * The quality report's field set depends on the vendor.
     */
    public boolean isDxReportEnabled() {
        return isPhytent();
    }

    public boolean isResponseDelayMain() {
        return isDouyu();
    }

    public boolean isResponseDelayAlt() {
        return isKwai();
    }

    public boolean isResponseDelayExtra() {
        return isMigu();
    }

    public boolean isLatencyStatsMain() {
        return isNetease();
    }

    public boolean isLatencyStatsAlt() {
        return isRalmevex();
    }
}
