package app.dns;

import android.content.Context;

import app.utils.DeviceUtils;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves host names with a time limit, and keeps an answer for the cloud config's
 * unionDnsExpired seconds (0 keeps none). One instance serves the whole app, whichever context
 * asks first.
 */
public class DnsService {
    private static DnsService instance;
    private final Map<String, String[]> addresses = new HashMap<>();
    private final Map<String, Long> resolvedAt = new HashMap<>();

    public static synchronized DnsService getInstance(Context context) {
        if (instance == null) {
            instance = new DnsService();
        }
        return instance;
    }

    /**
     * Starts a session with no kept answers.
     */
    public synchronized void init() {
        addresses.clear();
        resolvedAt.clear();
    }

    /**
     * The host's addresses as text, or null when it cannot be resolved within timeoutMs.
     */
    public String[] resolve(String host, int timeoutMs) {
        // keepMs is read on each call, so a cloud config change applies to the next lookup; 0
        // makes every call resolve.
        long keepMs = keepSeconds() * 1000L;
        synchronized (this) {
            Long at = resolvedAt.get(host);
            // An expired entry is not removed but overwritten by the next successful resolve.
            if (at != null && System.currentTimeMillis() - at < keepMs) {
                return addresses.get(host);
            }
        }
        // The lookup runs outside the lock, so a slow host does not block other callers; two
        // callers may both resolve the same host.
        String[] result = DeviceUtils.resolveHostWithTimeout(host, timeoutMs);
        // Failed or empty results are never kept, so the next call tries again.
        if (result != null && result.length > 0 && keepMs > 0) {
            synchronized (this) {
                addresses.put(host, result);
                resolvedAt.put(host, System.currentTimeMillis());
            }
        }
        return result;
    }

    private int keepSeconds() {
        CloudJsonEntity.BodyBean.AddressBean address = CloudConfigHolder.getInstance().findAddress();
        return address == null ? 0 : address.getUnionDnsExpired();
    }
}
