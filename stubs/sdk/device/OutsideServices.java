// Stand-in for the outside services behind the device's one-tap and WeChat logins: the carriers'
// number service and WeChat's account service. They know who uses this device: the SIM's number
// (the host sets it from its setting device.phone), the carrier that serves it (by the number's
// prefix), and the WeChat user signed in to the WeChat app. The carrier and WeChat SDK stand-ins
// get one-time tickets here (a carrier's login token, a WeChat auth code); the account server
// stand-in redeems a ticket for the number or user it was issued for, as those services' servers
// do for an app's server.
package device;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OutsideServices {
    public static String phone = "+8613800138000";
    public static String wechatUser = "wx-user-1";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();

    /** The SIM's carrier, by the number's prefix: "CT", "CU" or "CM". */
    public static String carrier() {
        String prefix = local().substring(0, 3);
        return Arrays.asList("133", "149", "153", "173", "177", "180", "181", "189", "199").contains(prefix) ? "CT"
                : Arrays.asList("130", "131", "132", "145", "155", "156", "166", "175", "176", "185", "186").contains(prefix)
                ? "CU" : "CM";
    }

    /** The number as the carrier shows it before login, e.g. 138****8000. */
    public static String maskedPhone() {
        String local = local();
        return local.substring(0, 3) + "****" + local.substring(local.length() - 4);
    }

    /** A one-time ticket of the service ("cm", "ct", "cu", "weixin") for its subject. */
    public static String issue(String service, String subject) {
        String ticket = String.format("%016x", random.nextLong());
        tickets.put(service + ":" + ticket, subject);
        return ticket;
    }

    /** The subject the ticket was issued for by that service, once; null for any other ticket. */
    public static String redeem(String service, String ticket) {
        return ticket == null ? null : tickets.remove(service + ":" + ticket);
    }

    private static String local() {
        return phone.replaceFirst("^\\+86", "");
    }
}
