package stubserver;

// Stand-in for the call-back ("回拨") service that com.lzy.sdk.SDKUtils posts to, mounted at /api/.
// Form fields: agent_id, sign = md5(agent_id + the fields below in order + key + "MD5_SALT")
// (com.lzy.sdk.Utils.getMD5), and
//   /api/call           caller, callee  -> {"code":"2000","msg":..} or a refusal code with msg
//   /api/query_balance  mobile          -> {"code":"4000","msg":"ok","data":{"balance":"9.50"}}
//   /api/extend         (none)          -> {"code":"2000","agent_address":[{"ip":"127.0.0.1","port1":PORT}]}
// The agents' keys: agent 1 has key "yiku" (the manifest's VIVO_ID / VIVO_APPKEY).
// A caller has one call pending for PENDING_MS after an accepted call; another call in that time
// is refused. Each accepted call costs CALL_FEE from the caller's balance (0 at first: credit is
// bought); a caller whose balance is not above 0 is refused. State is kept in memory.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallService implements HttpHandler {
    static final long PENDING_MS = 5000;
    static final BigDecimal CALL_FEE = new BigDecimal("0.50");

    private final StubServer server;
    private final Map<String, String> agentKeys = new HashMap<>();
    final Map<String, BigDecimal> balances = new HashMap<>();
    private final Map<String, Long> pendingSince = new HashMap<>();
    private final List<String> placed = new ArrayList<>();

    public CallService(StubServer server) {
        this.server = server;
        agentKeys.put("1", "yiku");
    }

    /** The caller's current balance, as query_balance answers it. */
    public synchronized String balance(String mobile) {
        return balanceOf(mobile).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Every accepted call so far, as "caller>callee". */
    public synchronized List<String> placedCalls() {
        return new ArrayList<>(placed);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = StubServer.parse(ex).p;
        String reply;
        synchronized (this) {
            if ("call".equals(name)) {
                reply = signed(form, "caller", "callee") ? call(form.get("caller"), form.get("callee")) : badSign();
            } else if ("query_balance".equals(name)) {
                reply = signed(form, "mobile") ? queryBalance(form.get("mobile")) : badSign();
            } else if ("extend".equals(name)) {
                reply = signed(form) ? extend(ex.getLocalAddress().getPort()) : badSign();
            } else {
                reply = null;
            }
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String call(String caller, String callee) {
        if (caller == null || server.userIdOfMobile(caller) == null) {
            return result("1002", "主叫号码未注册");
        }
        if (callee == null || callee.isEmpty()) {
            return result("1003", "被叫号码为空");
        }
        Long since = pendingSince.get(caller);
        long now = System.currentTimeMillis();
        if (since != null && now - since < PENDING_MS) {
            return result("1005", "正在呼叫中，请稍后再拨");
        }
        BigDecimal balance = balanceOf(caller);
        if (balance.signum() <= 0) {
            return result("1004", "余额不足");
        }
        balances.put(caller, balance.subtract(CALL_FEE));
        pendingSince.put(caller, now);
        placed.add(caller + ">" + callee);
        return result("2000", "呼叫成功");
    }

    private String queryBalance(String mobile) {
        if (mobile == null || server.userIdOfMobile(mobile) == null) {
            return result("4001", "号码未注册");
        }
        return "{\"code\":\"4000\",\"msg\":\"ok\",\"data\":{\"balance\":\"" + balance(mobile) + "\"}}";
    }

    private String extend(int port) {
        return "{\"code\":\"2000\",\"agent_address\":[{\"ip\":\"127.0.0.1\",\"port1\":\"" + port + "\"}]}";
    }

    private BigDecimal balanceOf(String mobile) {
        BigDecimal b = balances.get(mobile);
        return b != null ? b : BigDecimal.ZERO;
    }

    private boolean signed(Map<String, String> form, String... fields) {
        String agentId = form.get("agent_id");
        String key = agentId == null ? null : agentKeys.get(agentId);
        String sign = form.get("sign");
        if (key == null || sign == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder(agentId);
        for (String f : fields) {
            sb.append(form.get(f));
        }
        sb.append(key).append("MD5_SALT");
        return sign.equalsIgnoreCase(md5(sb.toString()));
    }

    private static String badSign() {
        return result("1001", "签名错误");
    }

    private static String result(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
