/*
 * Stand-in for the maker's back end: the in-memory state and the answers of StubServer (accounts,
 * sessions, verification codes, unpaid orders, messages, notices, gifts, coupons, feedback threads,
 * market lists and downloadable files), seeded from stubs/server-data.json. Tables map each channel-A
 * token (base/token) and each channel-B KEY to a handler; the fields are those the client parses.
 */
package com.priravan.stubserver;

import com.priravan.usercenter.single.sdk.util.Des3Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class StubState {

    /** Channel-A reply: code, msg, the plain reply object (null = no data key) and its timestamp (ms). */
    static final class Reply {
        final int code;
        final String msg;
        final JSONObject data;
        final long ts = System.currentTimeMillis();

        Reply(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    private static final class User {
        final JSONObject profile;
        final Set<String> read = new HashSet<>();
        final Set<String> deleted = new HashSet<>();
        final Set<String> closedNotices = new HashSet<>();
        final Set<Long> reserved = new HashSet<>();
        final JSONArray gifts = new JSONArray();
        JSONArray coupons;
        String sid = "", sessionId = "", sessionSign = "";
        /** Alipay password-free agreement, signed in the Alipay app (outside); only a test marks it. */
        boolean agreement;
        /** How the session logged in: 0 user name, 1 phone, 2 email (loginType of the replies). */
        int loginType;

        User(JSONObject p) {
            this.profile = p;
        }
    }

    private interface ChannelAHandler {
        Reply run(JSONObject top, JSONObject p, User u) throws Exception;
    }

    private interface ChannelBHandler {
        JSONObject run(JSONObject q, User u) throws Exception;
    }

    private static final int CODE_SID_FAIL = 51025;
    private static final int FAIL = 400;
    private static final String BILLING_MSG = "支付服务暂不可用";
    private static final String[] GIFT_STATE = {"已领完", "领取", "预订", "取消预订", "复制", "淘号"};

    private final String mBase;
    private final File mDir;
    private final long mStart = System.currentTimeMillis();
    private final JSONObject mData;
    private final SecureRandom mRandom = new SecureRandom();
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, User> mSessions = new HashMap<>();
    private final Map<String, String[]> mCodes = new HashMap<>();
    private final Map<String, String> mLastCodes = new ConcurrentHashMap<>();
    private final Map<String, User> mValidateTokens = new HashMap<>();
    private final Map<String, JSONObject> mOrders = new LinkedHashMap<>();
    private final Map<String, JSONObject> mThreads = new LinkedHashMap<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mDownloads = new ConcurrentHashMap<>();
    private final Map<String, ChannelAHandler> mTableA = new HashMap<>();
    private final Set<String> mNeedUserA = new HashSet<>();
    private final Map<String, ChannelBHandler> mTableB = new HashMap<>();
    private final Set<String> mNeedUserB = new HashSet<>();
    private int mSeq = 1;

    StubState(String base, File dataFile) throws IOException {
        mBase = base;
        mDir = dataFile.getParentFile();
        try (FileInputStream in = new FileInputStream(dataFile)) {
            String text = new String(StubServer.readAll(in), StandardCharsets.UTF_8);
            mData = new JSONObject(text.replace("{base}", base));
            JSONArray accounts = mData.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                User u = newUser(accounts.getJSONObject(i));
                u.profile.put("registTime", mStart);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        tableA();
        tableB();
    }

    // ---------------------------------------------------------------- API used by StubServer

    synchronized String secret(String appKey) {
        JSONObject apps = mData.optJSONObject("apps");
        return appKey == null || apps == null || !apps.has(appKey) ? null : apps.optString(appKey);
    }

    String lastCode(String target) {
        return mLastCodes.get(target);
    }

    synchronized void markSigned(String loginName) {
        User u = findUser(loginName);
        if (u == null) {
            throw new IllegalArgumentException("unknown user " + loginName);
        }
        u.agreement = true;
    }

    synchronized void markPaid(String orderId) {
        JSONObject o = mOrders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("unknown order " + orderId);
        }
        try {
            o.put("status", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] file(String path) {
        return mFiles.get(path);
    }

    synchronized Reply channelA(String path, JSONObject top) {
        ChannelAHandler a = mTableA.get(path);
        if (a == null) {
            return new Reply(404, "接口不存在: " + path, null);
        }
        JSONObject p = top.optJSONObject("params");
        if (p == null) {
            p = new JSONObject();
        }
        User u = mSessions.get(top.optString("cSid"));
        if (u == null) {
            u = mSessions.get(p.optString("sessionId"));
        }
        if (u == null && mNeedUserA.contains(path)) {
            return new Reply(CODE_SID_FAIL, "登录已失效，请重新登录", null);
        }
        try {
            return a.run(top, p, u);
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(FAIL, "请求参数错误", null);
        }
    }

    synchronized JSONObject channelB(JSONObject q) throws JSONException {
        String key = q.optString("KEY");
        ChannelBHandler b = mTableB.get(key);
        User u = mSessions.get(q.optString("SID"));
        if (b == null) {
            return replyB(404, "unknown KEY " + key);
        }
        if (u == null && mNeedUserB.contains(key)) {
            return replyB(403, "登录已失效，请重新登录");
        }
        try {
            JSONObject reply = b.run(q, u);
            // AC: the activity session the client stores from any reply and hands to activity pages as sid=.
            return u == null || reply.has("AC") ? reply : reply.put("AC", u.sid);
        } catch (Exception e) {
            e.printStackTrace();
            return replyB(FAIL, "请求参数错误");
        }
    }

    /** Channel D. reqJson is either the plain {head,body:{msg:{sessiontoken}}} form or an envelope. */
    synchronized JSONObject upload(Map<String, String> fields, Map<String, byte[]> files) throws JSONException {
        User u = null;
        try {
            JSONObject req = new JSONObject(fields.get("reqJson"));
            if (req.has("data")) {
                JSONObject header = req.optJSONObject("header");
                String secret = secret(header == null ? null : header.optString("appkey"));
                String plain = secret == null ? "" : Des3Util.decrypt(req.optString("data"), secret);
                u = plain == null || plain.isEmpty() ? null : mSessions.get(new JSONObject(plain).optString("cSid"));
            } else {
                u = mSessions.get(req.getJSONObject("body").getJSONObject("msg").optString("sessiontoken"));
            }
        } catch (Exception e) {
            // no readable reqJson: treated as no session
        }
        JSONObject out = new JSONObject();
        byte[] pic = files.containsKey("header") ? files.get("header")
                : files.isEmpty() ? null : files.values().iterator().next();
        if (u == null) {
            return out.put("code", 403).put("msg", "登录已失效，请重新登录");
        }
        if (pic == null || pic.length == 0) {
            return out.put("code", FAIL).put("msg", "没有图片");
        }
        String name = "files/" + (mSeq++) + (pic[0] == (byte) 0xFF ? ".jpg" : ".png");
        mFiles.put(name, pic);
        String url = mBase + name;
        if ("1".equals(fields.get("phototype"))) {
            JSONObject t = mThreads.get(fields.get("gid"));
            if (t == null || !t.optString("pid").equals(u.profile.optString("pid"))) {
                return out.put("code", FAIL).put("msg", "参数不合法");
            }
            chat(t, "", url, System.currentTimeMillis());
        } else {
            u.profile.put("headurl", url);
        }
        return out.put("code", 200).put("msg", "上传成功").put("url", url);
    }

    /** Channel C file for "<aid>.apk": a file named in the data, else size bytes of a fixed pattern. */
    byte[] download(String name) throws IOException, JSONException {
        JSONObject g = game(parseLong(name.replaceFirst("\\.apk$", "")));
        if (g == null) {
            return null;
        }
        byte[] bytes = mDownloads.get(name);
        if (bytes == null) {
            if (g.has("file")) {
                try (FileInputStream in = new FileInputStream(new File(mDir, g.optString("file")))) {
                    bytes = StubServer.readAll(in);
                }
            } else {
                bytes = new byte[g.optInt("size")];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) (i * 31 + g.optInt("aid"));
                }
            }
            mDownloads.put(name, bytes);
        }
        return bytes;
    }

    // ---------------------------------------------------------------- channel A

    private void routeA(String path, boolean needUser, ChannelAHandler handler) {
        mTableA.put(path, handler);
        if (needUser) {
            mNeedUserA.add(path);
        }
    }

    private void tableA() {
        // ---- login base
        routeA("login/login", false, (t, p, u) -> {
            String name = p.optString("loginName"), pwd = p.optString("password");
            User found = findUser(name);
            if (found == null || !(found.profile.optString("password").equals(pwd) || (pwd.length() == 8
                    && found.profile.optString("usertoken").contains(pwd)))) {
                return new Reply(FAIL, "用户名或密码错误", null);
            }
            found.loginType = name.equals(found.profile.optString("telphone")) ? 1
                    : name.equals(found.profile.optString("email")) ? 2 : 0;
            return new Reply(200, "登录成功", login(found));
        });
        routeA("login/register", false, (t, p, u) -> {
            boolean byTel = "1".equals(p.optString("type"));
            String tel = p.optString("telphone"), name = byTel ? tel : p.optString("loginName");
            String pwd = p.optString("password");
            if (name.isEmpty() || pwd.isEmpty()) {
                return new Reply(FAIL, "用户名和密码不能为空", null);
            }
            if (findUser(name) != null) {
                return new Reply(FAIL, byTel ? "该手机号已注册" : "用户名已存在", null);
            }
            if (byTel && !checkCode(p, tel)) {
                return new Reply(FAIL, "验证码错误", null);
            }
            JSONObject seed = new JSONObject().put("loginName", name).put("password", pwd)
                    .put("telphone", byTel ? tel : "").put("registTime", System.currentTimeMillis());
            return new Reply(200, "注册成功", login(newUser(seed)));
        });
        routeA("login/validatelogin", true, (t, p, u) -> new Reply(200, "", userJson(u)));
        routeA("login/refreshuserinfo", true, (t, p, u) -> new Reply(200, "", copy(u.profile, "headurl", "telphone",
                "azmoney", "vip", "qq", "email", "loginName", "paypwdStatus", "nickname", "birthday", "growthvalue")
                .put("canModifyBrith", u.profile.optString("birthday").isEmpty() ? 1 : 0)
                .put("ispaypwd", u.profile.optString("paypwd").isEmpty() ? 0 : 1)
                .put("type", 0).put("loginType", u.loginType).put("packages", u.gifts.length())));

        // ---- user base: account
        routeA("user/randomLoginname", false, (t, p, u) -> {
            String name;
            do {
                name = "uc" + (100000 + mRandom.nextInt(900000));
            } while (findUser(name) != null);
            return new Reply(200, "", new JSONObject().put("loginName", name));
        });
        routeA("user/getcode", false, (t, p, u) -> {
            String tel = p.optString("telphone"), type = p.optString("type");
            if ("6".equals(type) && tel.isEmpty() && u != null) {
                tel = u.profile.optString("telphone"); // check of the bound phone: the page sends no number
            }
            User owner = findUser(tel);
            if (tel.isEmpty()) {
                return new Reply(FAIL, "请输入手机号", null);
            }
            if ("0".equals(type) && owner != null || "2".equals(type) && owner != null && owner != u) {
                return new Reply(FAIL, "该手机号已被使用", null);
            }
            if ("6".equals(type) && u != null && !tel.equals(u.profile.optString("telphone"))) {
                return new Reply(FAIL, "手机号与绑定手机不一致", null);
            }
            return new Reply(200, "验证码已发送", new JSONObject().put("validcode", issueCode(tel)));
        });
        routeA("user/getemailcode", false, (t, p, u) -> {
            String email = p.optString("email");
            if (email.isEmpty()) {
                return new Reply(FAIL, "请输入邮箱", null);
            }
            User owner = findUser(email);
            if (owner != null && owner != u) {
                return new Reply(FAIL, "该邮箱已被使用", null);
            }
            return new Reply(200, "验证码已发送", new JSONObject().put("validcode", issueCode(email)));
        });
        routeA("user/updatebindtel", true, (t, p, u) -> bind(u, p, "telphone"));
        routeA("user/updatebindemail", true, (t, p, u) -> bind(u, p, "email"));
        routeA("user/validatetelandpwd", true, (t, p, u) -> {
            if (!u.profile.optString("password").equals(p.optString("password"))) {
                return new Reply(FAIL, "登录密码错误", null);
            }
            String tel = p.optString("telphone").isEmpty() ? u.profile.optString("telphone") : p.optString("telphone");
            if (!tel.equals(u.profile.optString("telphone")) || !checkCode(p, tel)) {
                return new Reply(FAIL, "验证码错误", null);
            }
            String token = token();
            mValidateTokens.put(token, u);
            return new Reply(200, "验证成功", new JSONObject().put("validateToken", token));
        });
        routeA("user/setpaypwd", true, (t, p, u) -> {
            if (mValidateTokens.remove(p.optString("validateToken")) != u) {
                return new Reply(FAIL, "验证已失效，请重新验证手机", null);
            }
            if (p.optString("paypwd").isEmpty()) {
                return new Reply(FAIL, "支付密码不能为空", null);
            }
            u.profile.put("paypwd", p.optString("paypwd")).put("paypwdStatus", 1);
            return new Reply(200, "支付密码设置成功", null);
        });
        routeA("user/validatepaypwd", true, (t, p, u) -> payPwdOk(u, p) ? new Reply(200, "", null) : badPayPwd());
        routeA("user/managepaypwd", true, (t, p, u) -> {
            if (!payPwdOk(u, p)) {
                return badPayPwd();
            }
            u.profile.put("paypwdStatus", p.optInt("isUsePaypwd") == 1 ? 1 : 0);
            return new Reply(200, "设置成功", null);
        });
        routeA("user/modifypaypwd", true, (t, p, u) -> {
            if (!payPwdOk(u, p)) {
                return badPayPwd();
            }
            u.profile.put("paypwd", p.optString("newPaypwd"));
            return new Reply(200, "支付密码修改成功", null);
        });
        routeA("user/alterpwd", true, (t, p, u) -> {
            if (!u.profile.optString("password").equals(p.optString("oldpwd"))) {
                return new Reply(FAIL, "原密码错误", null);
            }
            u.profile.put("password", p.optString("newpwd")).put("usertoken", token());
            return new Reply(200, "密码修改成功", null);
        });
        routeA("user/queryuserinfo", true, (t, p, u) -> new Reply(200, "", copy(u.profile, "loginName", "headurl",
                "nickname", "sex", "birthday", "address", "email", "star", "qq", "telphone", "vip")
                .put("canModifyBrith", u.profile.optString("birthday").isEmpty() ? 1 : 0)));
        routeA("user/updateuserinfo", true, (t, p, u) -> {
            String param = p.optString("param");
            switch (p.optInt("type", -1)) {
                case 0:
                    u.profile.put("nickname", param);
                    break;
                case 1:
                    u.profile.put("sex", Integer.parseInt(param.trim()));
                    break;
                case 2:
                    u.profile.put("address", param);
                    break;
                case 3:
                    if (!u.profile.optString("birthday").isEmpty()) {
                        return new Reply(FAIL, "生日添加后不可修改", null);
                    }
                    String[] parts = param.split("\\|", 2);
                    u.profile.put("birthday", parts[0]).put("star", parts.length > 1 ? parts[1] : "");
                    break;
                case 5:
                    u.profile.put("qq", param);
                    break;
                default:
                    return new Reply(FAIL, "请求参数错误", null);
            }
            return new Reply(200, "修改成功", null);
        });
        routeA("user/initUserInfo", true, (t, p, u) -> new Reply(200, "", null));
        // In this stub, any request to this path marks the signed-in user as verified, and nothing
        // in the request is checked.
        routeA("user/realNameAuth", true, (t, p, u) -> {
            u.profile.put("realNameAuth", true);
            return new Reply(200, "认证成功", null);
        });
        routeA("user/checkCpAuthToken", false, (t, p, u) -> new Reply(200, "", null));
        routeA("user/getsdkglobalconfig", false, (t, p, u) -> new Reply(200, "", new JSONObject()
                .put("sdkGlobalConfig", mData.optJSONObject("config")).put("CLEAN_MEM_SWITCH", 0)));
        routeA("user/uploadgameinfo", true, (t, p, u) -> new Reply(200, "", null));

        // ---- user base: VIP and gifts
        routeA("user/queryvipinfo", true, (t, p, u) -> {
            JSONObject vip = new JSONObject(mData.optJSONObject("vipInfo").toString());
            int growth = u.profile.optInt("growthvalue");
            JSONArray levels = mData.optJSONArray("vipLevels");
            int next = growth;
            for (int i = levels.length() - 1; i >= 0; i--) {
                next = levels.optInt(i) > growth ? levels.optInt(i) : next;
            }
            return new Reply(200, "", vip.put("viplevel", u.profile.optInt("vip")).put("growthvalue", growth)
                    .put("nextGrowthValue", next));
        });
        routeA("user/getVIPGrowthValue", false, (t, p, u) -> {
            JSONArray levels = mData.optJSONArray("vipLevels"), config = new JSONArray();
            for (int i = 0; i < levels.length(); i++) {
                config.put(new JSONObject().put("memo", "V" + levels.optInt(i) + ",VIP" + i));
            }
            return new Reply(200, "", new JSONObject().put("vipGrowthConfig", config));
        });
        routeA("user/querypackages", true, (t, p, u) -> {
            JSONArray page = page(u.gifts, (Math.max(1, p.optInt("currentPage", 1)) - 1) * 10, 10);
            return new Reply(200, "", new JSONObject().put("data", page));
        });
        routeA("user/packagedetail", false, (t, p, u) -> {
            JSONObject g = gift(p.optLong("giftid"));
            if (g == null) {
                return new Reply(FAIL, "礼包不存在", null);
            }
            return new Reply(200, "", new JSONObject().put("endtime", g.optString("end"))
                    .put("detail", g.optString("detail")).put("validtime", g.optString("validTime"))
                    .put("usemethod", g.optString("useMethod")).put("userange", g.optString("useRange"))
                    .put("giftbagLevel", g.optInt("level")));
        });

        // ---- user base: feedback and chat
        routeA("user/feedbackquestions", false, (t, p, u) -> {
            String ver = mData.optString("questionsVer");
            if (ver.equals(p.optString("verNO"))) {
                return new Reply(201, "", null);
            }
            return new Reply(200, "", new JSONObject().put("verNO", ver).put("questionTypeList", mData.optJSONArray("questions")));
        });
        routeA("user/feedbackType", false, (t, p, u) ->
                new Reply(200, "", new JSONObject().put("typeList", mData.optJSONArray("feedbackTypes"))));
        routeA("user/submitFeedback", true, (t, p, u) -> {
            if (p.optString("content").trim().isEmpty()) {
                return new Reply(FAIL, "请输入问题描述", null);
            }
            Reply r = new Reply(200, "反馈成功", null);
            JSONObject thread = new JSONObject().put("gid", "FB" + (mSeq++)).put("pid", u.profile.optString("pid"))
                    .put("typeNO", p.optString("typeNO")).put("qq", p.optString("qq"))
                    .put("telphone", p.optString("telphone")).put("content", p.optString("content"))
                    .put("date", r.ts / 1000).put("state", 0).put("status", "待处理").put("msgs", new JSONArray());
            mThreads.put(thread.getString("gid"), thread);
            chat(thread, p.optString("content"), "", r.ts);
            return r;
        });
        routeA("user/myfeedback", true, (t, p, u) -> {
            JSONArray mine = new JSONArray();
            List<JSONObject> all = new ArrayList<>(mThreads.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).optString("pid").equals(u.profile.optString("pid"))) {
                    mine.put(copy(all.get(i), "content", "gid", "state", "status", "date"));
                }
            }
            // The client's list pages by 20 (AsyncLoadListAdapter) and asks for the next page only
            // after a full one.
            JSONArray page = page(mine, (Math.max(1, p.optInt("currentPage", 1)) - 1) * 20, 20);
            return new Reply(200, "", new JSONObject().put("myFeedbackList", page));
        });
        routeA("user/feedbackReply", true, (t, p, u) -> {
            JSONObject th = thread(u, p);
            if (th == null) {
                return new Reply(FAIL, "参数不合法", null);
            }
            JSONArray msgs = th.getJSONArray("msgs"), out = new JSONArray();
            long end = p.optLong("endTime");
            int rows = Math.max(1, p.optInt("rows", 10));
            List<JSONObject> picked = new ArrayList<>();
            for (int i = msgs.length() - 1; i >= 0 && picked.size() < rows; i--) {
                long date = msgs.getJSONObject(i).optLong("date");
                if (p.optBoolean("isNewMessage") ? date > end : end <= 0 || date < end) {
                    picked.add(0, msgs.getJSONObject(i));
                }
            }
            for (JSONObject m : picked) {
                out.put(m);
            }
            return new Reply(200, "", new JSONObject().put("feedbackList", out));
        });
        routeA("user/sendMessage", true, (t, p, u) -> {
            JSONObject th = thread(u, p);
            if (th == null) {
                return new Reply(FAIL, "参数不合法", null);
            }
            if (p.optString("content").trim().isEmpty()) {
                return new Reply(201, "消息不能为空", null);
            }
            Reply r = new Reply(200, "", null);
            chat(th, p.optString("content"), "", r.ts);
            return r;
        });
        routeA("ual/ual", false, (t, p, u) -> new Reply(200, "", null));

        // ---- pay base (billing answers unpaid)
        routeA("pay/order/enter/consume", true, (t, p, u) -> enterConsume(p, u));
        routeA("pay/dj/order/enter/consume", false, (t, p, u) -> enterConsume(p, u));
        routeA("pay/order/pay/consume", true, (t, p, u) -> p.optInt("azbAmount") > 0 && u.profile.optInt("paypwdStatus") == 1
                && !payPwdOk(u, p.put("paypwd", p.optString("payPwd"))) ? badPayPwd() : payCall(p));
        routeA("pay/dj/order/pay/consume", false, (t, p, u) -> payCall(p));
        routeA("pay/order/enter/recharge", true, (t, p, u) -> new Reply(200, "", new JSONObject()
                .put("paymentMethod", mData.optJSONArray("payMethods")).put("activities", new JSONArray())));
        routeA("pay/order/pay/recharge", true, (t, p, u) -> {
            int amount = p.optInt("rmbAmount");
            JSONObject o = newOrder(u, "recharge", "", "", "充值" + yuan(amount), amount);
            return payCall(p.put("orderId", o.getString("orderId")));
        });
        routeA("pay/order/query", true, (t, p, u) -> orderReply(p, false));
        routeA("pay/dj/order/query", false, (t, p, u) -> orderReply(p, false));
        routeA("pay/report/sdk/result", true, (t, p, u) -> orderReply(p, true));
        routeA("pay/dj/report/sdk/result", false, (t, p, u) -> orderReply(p, true));
        routeA("pay/dj/order/token", false, (t, p, u) -> new Reply(200, "", new JSONObject().put("token", token())));
        routeA("pay/record/consume/list", true, (t, p, u) -> records(u, p, "consume"));
        routeA("pay/record/recharge/list", true, (t, p, u) -> records(u, p, "recharge"));
        routeA("pay/coupon/count/unread", true, (t, p, u) -> {
            int n = 0;
            for (int i = 0; i < u.coupons.length(); i++) {
                JSONObject c = u.coupons.getJSONObject(i);
                n += c.optInt("showStatus") == 1 && c.optLong("useStartTime") > p.optLong("lastTime") ? 1 : 0;
            }
            return new Reply(200, "", new JSONObject().put("count", n));
        });
        routeA("pay/coupon/query/list", true, (t, p, u) -> {
            int size = Math.max(1, p.optInt("pageSize", 10));
            JSONArray list = coupons(u, p.optInt("use"), p.optInt("orderAmt"));
            JSONArray page = page(list, (Math.max(1, p.optInt("page", 1)) - 1) * size, size);
            for (int i = 0; i < page.length(); i++) {
                page.getJSONObject(i).put("sysTime", System.currentTimeMillis());
            }
            return new Reply(200, "", new JSONObject().put("couponCount", list.length())
                    .put("couponUrl", mBase + "web/coupon").put("appUserAppCouponList", page));
        });
        routeA("pay/coupon/unlock", true, (t, p, u) -> {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < u.coupons.length(); i++) {
                JSONObject c = u.coupons.getJSONObject(i);
                if (c.optInt("showStatus") == 4 && c.optString("orderId").equals(p.optString("orderId"))) {
                    c.put("showStatus", 1).put("lockAmount", 0);
                    ids.append(ids.length() > 0 ? "," : "").append(c.optLong("couponId"));
                }
            }
            return new Reply(200, "", ids.length() > 0
                    ? new JSONObject().put("status", 1).put("couponIds", ids.toString()).put("tip", "解锁成功")
                    : new JSONObject().put("status", 0).put("tip", "没有可解锁的礼券"));
        });
        // Signing happens in the Alipay app (signParam is the address the client opens there).
        routeA("pay/agreement/sign", true, (t, p, u) -> new Reply(200, "", new JSONObject()
                .put("signParam", "alipays://platformapi/startapp?appId=agreement&user=" + u.profile.optString("pid"))));
        routeA("pay/agreement/query", true, (t, p, u) -> new Reply(200, "", new JSONObject().put("status", u.agreement ? 1 : 0)));
        routeA("pay/agreement/terminate", true, (t, p, u) -> {
            boolean was = u.agreement;
            u.agreement = false;
            return new Reply(200, was ? "已关闭免密支付" : "未开通免密支付", new JSONObject().put("status", was ? 1 : 0));
        });

        // ---- message base
        routeA("message/msg/getMsgIdsList", true, (t, p, u) -> {
            JSONArray list = new JSONArray(), msgs = mData.optJSONArray("messages");
            long max = 0;
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject m = msgs.getJSONObject(i);
                String id = m.optString("contentId");
                long start = mStart - (msgs.length() - i);
                max = Math.max(max, start);
                list.put(copy(m, "contentId", "isTop", "contentType", "msgType", "activityId", "fromServiceid",
                        "showType", "titleStyle").put("status", u.deleted.contains(id) ? 0 : 1)
                        .put("hasRead", u.read.contains(id) ? 1 : 0).put("startTime", start)
                        .put("endTime", mStart + 30 * 86400000L));
            }
            return new Reply(200, "", new JSONObject().put("data", new JSONObject()
                    .put("maxStartTime", String.valueOf(max)).put("feedbackList", list)));
        });
        routeA("message/msg/getMsgContent", true, (t, p, u) -> {
            JSONArray ids = p.optJSONArray("idStrs"), out = new JSONArray(), msgs = mData.optJSONArray("messages");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                for (int j = 0; j < msgs.length(); j++) {
                    if (msgs.getJSONObject(j).optString("contentId").equals(ids.optString(i))) {
                        out.put(copy(msgs.getJSONObject(j), "contentId", "title", "summary", "content", "url"));
                    }
                }
            }
            return new Reply(200, "", new JSONObject().put("data", out));
        });
        routeA("message/msg/delMsg", true, (t, p, u) -> mark(p, u.deleted));
        routeA("message/msg/operationLog", true, (t, p, u) -> mark(p, u.read));
        routeA("message/noticeListAfterSign", true, (t, p, u) -> noticeList(p.optInt("showType"), u));
        routeA("message/noticeListBeforeSign", false, (t, p, u) -> noticeList(0, u));
        ChannelAHandler noticeContent = (t, p, u) -> {
            JSONArray ids = p.optJSONArray("ids"), out = new JSONArray(), notices = mData.optJSONArray("notices");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                for (int j = 0; j < notices.length(); j++) {
                    if (notices.getJSONObject(j).optLong("id") == ids.optLong(i)) {
                        out.put(notices.getJSONObject(j));
                    }
                }
            }
            return new Reply(200, "", new JSONObject().put("data", out));
        };
        routeA("message/noticeContentAfterSign", false, noticeContent);
        routeA("message/noticeContentBeforeSign", false, noticeContent);
        routeA("message/noticeContent", false, noticeContent);
        routeA("message/operationLog", false, (t, p, u) -> {
            if (u != null) {
                u.closedNotices.add(p.optString("contentId"));
            }
            return new Reply(200, "", null);
        });
    }

    private JSONObject login(User u) throws JSONException {
        u.sid = token();
        u.sessionId = token();
        u.sessionSign = token();
        mSessions.put(u.sid, u);
        mSessions.put(u.sessionId, u);
        JSONObject out = userJson(u);
        u.profile.put("lastlogintime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis())));
        return out;
    }

    private JSONObject userJson(User u) throws JSONException {
        return copy(u.profile, "loginName", "usertoken", "telphone", "headurl", "email", "nickname", "pid",
                "lastlogintime", "registTime", "azmoney", "account", "realNameAuth")
                .put("anzhicurrency", u.profile.optInt("azmoney")).put("iplocation", "本机")
                .put("accountType", 0).put("loginType", u.loginType).put("sessiontoken", u.sid)
                .put("sessionId", u.sessionId).put("sessionSign", u.sessionSign)
                .put("cptoken", u.sid).put("cptokenUrl", mBase + "web/cptoken");
    }

    private User newUser(JSONObject seed) throws JSONException {
        int pid = 10001;
        for (User other : mUsers) {
            pid = Math.max(pid, other.profile.optInt("pid") + 1);
        }
        User u = new User(seed);
        for (String k : new String[]{"telphone", "email", "nickname", "birthday", "address", "star", "qq",
                "headurl", "paypwd", "lastlogintime"}) {
            seed.put(k, seed.optString(k));
        }
        seed.put("pid", seed.optString("pid", String.valueOf(pid))).put("account", seed.optString("loginName"))
                .put("usertoken", token()).put("azmoney", seed.optInt("azmoney")).put("vip", seed.optInt("vip"))
                .put("growthvalue", seed.optInt("growthvalue")).put("sex", seed.optInt("sex"))
                .put("paypwdStatus", seed.optInt("paypwdStatus")).put("realNameAuth", seed.optBoolean("realNameAuth"));
        try {
            u.coupons = new JSONArray(mData.optJSONArray("coupons").toString());
            for (int i = 0; i < u.coupons.length(); i++) {
                JSONObject c = u.coupons.getJSONObject(i);
                c.put("useStartTime", mStart).put("useEndTime", mStart + 30 * 86400000L);
                if (c.optInt("showStatus") == 4) {
                    c.put("artificialTime", mStart - 1000L).put("automaticTime", mStart + 86400000L);
                }
            }
        } catch (Exception e) {
            u.coupons = new JSONArray();
        }
        mUsers.add(u);
        return u;
    }

    /** By login name, phone or email. */
    private User findUser(String name) {
        for (User u : mUsers) {
            if (!name.isEmpty() && (name.equals(u.profile.optString("loginName"))
                    || name.equals(u.profile.optString("telphone")) || name.equals(u.profile.optString("email")))) {
                return u;
            }
        }
        return null;
    }

    /**
     * No code reaches the phone or mailbox in this stub, unlike a real verification service. The
     * six-digit code is only printed and kept in mLastCodes for StubServer.lastCode. The reply
     * carries validcode, a random handle that checkCode later matches together with the same
     * target.
     */
    private String issueCode(String target) {
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        String validcode = token();
        mCodes.put(validcode, new String[]{target, code});
        mLastCodes.put(target, code);
        System.out.println("[StubServer] verification code for " + target + ": " + code);
        return validcode;
    }

    /** params.validcode must be a code issued for target and params.code the code sent with it. */
    private boolean checkCode(JSONObject p, String target) {
        String[] c = mCodes.get(p.optString("validcode"));
        if (c == null || !c[0].equals(target) || !c[1].equals(p.optString("code").trim())) {
            return false;
        }
        mCodes.remove(p.optString("validcode"));
        return true;
    }

    private Reply bind(User u, JSONObject p, String field) throws JSONException {
        String value = p.optString(field);
        User owner = findUser(value);
        if (value.isEmpty() || owner != null && owner != u) {
            return new Reply(FAIL, "该" + ("email".equals(field) ? "邮箱" : "手机号") + "已被使用", null);
        }
        if (!checkCode(p, value)) {
            return new Reply(FAIL, "验证码错误", null);
        }
        u.profile.put(field, value);
        return new Reply(200, "绑定成功", null);
    }

    private static boolean payPwdOk(User u, JSONObject p) {
        return !u.profile.optString("paypwd").isEmpty() && u.profile.optString("paypwd").equals(p.optString("paypwd"));
    }

    private static Reply badPayPwd() {
        return new Reply(FAIL, "支付密码错误", null);
    }

    private JSONObject thread(User u, JSONObject p) {
        JSONObject t = mThreads.get(p.optString("gid"));
        return t != null && t.optString("pid").equals(u.profile.optString("pid")) ? t : null;
    }

    /** Adds a user's line (from 0) to a feedback thread; date in seconds as the chat page reads it. */
    private void chat(JSONObject thread, String content, String picUrl, long ms) throws JSONException {
        JSONArray msgs = thread.getJSONArray("msgs");
        msgs.put(new JSONObject().put("noticeId", msgs.length() + 1).put("content", content)
                .put("date", ms / 1000).put("picUrl", picUrl).put("minPicUrl", picUrl).put("from", 0));
    }

    private Reply mark(JSONObject p, Set<String> set) {
        JSONArray ids = p.optJSONArray("idStrs");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            set.add(ids.optString(i));
        }
        return new Reply(200, "", null);
    }

    /** 201 when there is nothing to show (for the text link this hides it). */
    private Reply noticeList(int showType, User u) throws JSONException {
        JSONArray list = new JSONArray(), notices = mData.optJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject n = notices.getJSONObject(i);
            if (n.optInt("showType") == showType && (u == null || !u.closedNotices.contains(n.optString("id")))) {
                list.put(new JSONObject().put("contentId", n.optLong("id")));
            }
        }
        if (list.length() == 0) {
            return new Reply(201, "", null);
        }
        return new Reply(200, "", new JSONObject().put("data", new JSONObject().put("feedbackList", list)));
    }

    // ---------------------------------------------------------------- orders

    /**
     * cpOrderInfo is the host's order text: a JSON object with cpOrderId, cpCustomInfo, productName
     * and orderAmount (fen, > 0). Anything else is refused.
     */
    private Reply enterConsume(JSONObject p, User u) throws JSONException {
        JSONObject cp;
        try {
            cp = new JSONObject(p.optString("cpOrderInfo"));
        } catch (Exception e) {
            return new Reply(FAIL, "订单信息无效", null);
        }
        if (cp.optInt("orderAmount") <= 0) {
            return new Reply(FAIL, "订单金额无效", null);
        }
        JSONObject o = newOrder(u, "consume", cp.optString("cpOrderId"), cp.optString("cpCustomInfo"),
                cp.optString("productName"), cp.optInt("orderAmount"));
        int coupons = u == null ? 0 : coupons(u, 1, cp.optInt("orderAmount")).length();
        return new Reply(200, "", copy(o, "cpOrderId", "cpCustomInfo", "productName", "orderAmount")
                .put("oredrId", o.getString("orderId")).put("displayAmount", yuan(o.optInt("orderAmount")))
                .put("vip", u == null ? 0 : u.profile.optInt("vip"))
                .put("payPwdStatus", u == null ? 0 : u.profile.optInt("paypwdStatus"))
                .put("showZfbMM", false).put("showConfig", true).put("couponCount", coupons)
                .put("azb", u == null ? 0 : u.profile.optInt("azmoney"))
                .put("paymentMethod", mData.optJSONArray("payMethods")).put("activities", new JSONArray()));
    }

    /**
     * Coupons of a search type ("use"): 1 usable for an order of orderAmt fen (live, i.e. showStatus 1
     * or locked 4, and its fullMinusAmount reached), 2 live but not reached, 3 all live ones (user
     * centre), 4 history (2 used, 3 expired).
     */
    private static JSONArray coupons(User u, int use, int orderAmt) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < u.coupons.length(); i++) {
            JSONObject c = u.coupons.getJSONObject(i);
            boolean live = c.optInt("showStatus") == 1 || c.optInt("showStatus") == 4;
            boolean reached = c.optInt("fullMinusAmount") <= orderAmt;
            if (use == 1 ? live && reached : use == 2 ? live && !reached : use == 3 ? live : !live) {
                out.put(c);
            }
        }
        return out;
    }

    private JSONObject newOrder(User u, String kind, String cpOrderId, String cpCustomInfo, String product,
                                int amount) throws JSONException {
        String id = "UC" + (mStart / 1000) + String.format(Locale.US, "%04d", mSeq++);
        JSONObject o = new JSONObject().put("orderId", id).put("kind", kind)
                .put("pid", u == null ? "" : u.profile.optString("pid"))
                .put("account", u == null ? "" : u.profile.optString("loginName")).put("cpOrderId", cpOrderId)
                .put("cpCustomInfo", cpCustomInfo).put("productName", product).put("orderAmount", amount)
                .put("status", 0).put("methodNum", "").put("time", System.currentTimeMillis());
        mOrders.put(id, o);
        return o;
    }

    /**
     * Pay calls. Billing is not performed and the order stays unpaid: a card pay gets 200 with
     * status 0 and errMsg; a pay with no method (coins and coupons cover the order) gets the order
     * id; any other method is handed to the client's pay channel (channelNum, pluginMsg), which
     * PayControl.pay passes to the host.
     */
    private Reply payCall(JSONObject p) throws JSONException {
        JSONObject o = mOrders.get(p.optString("orderId"));
        if (o == null) {
            return new Reply(FAIL, "订单不存在", null);
        }
        String method = p.optString("methodNum");
        o.put("methodNum", method);
        JSONObject out = new JSONObject().put("orderId", o.getString("orderId"));
        if ("CARD".equals(method)) {
            return new Reply(200, "", out.put("status", 0).put("errMsg", BILLING_MSG));
        }
        if (method.isEmpty()) {
            return p.optInt("rmbAmount") > 0 ? new Reply(FAIL, "请选择支付方式", null) : new Reply(200, "", out);
        }
        String channel = "ZFB".equals(method) ? "ZFB_SDK_NEW" : "WXPAY".equals(method) ? "WXPAY_ZWX" : method;
        JSONObject msg = new JSONObject().put("orderId", o.getString("orderId")).put("amount", p.optInt("rmbAmount"));
        // Here prepay_id is only "WX" plus the order id, and prepay_url points at this server's
        // own web route. A real WeChat Pay prepay id comes from WeChat's own order API.
        if ("WXPAY_ZWX".equals(channel)) {
            msg.put("prepay_id", "WX" + o.getString("orderId")).put("prepay_url", mBase + "web/wxpay/" + o.getString("orderId"));
        }
        return new Reply(200, "", out.put("pluginType", 1).put("channelNum", channel).put("pluginMsg", msg.toString()));
    }

    /** order/query and report/sdk/result: status 0 (unpaid) unless markPaid; mmPayResult 1 only if paid. */
    private Reply orderReply(JSONObject p, boolean report) throws JSONException {
        JSONObject o = mOrders.get(p.optString("orderId"));
        if (o == null) {
            return new Reply(FAIL, "订单不存在", null);
        }
        boolean paid = o.optInt("status") == 1;
        JSONObject out = copy(o, "orderId", "account", "productName", "status", "cpOrderId", "cpCustomInfo")
                .put("statusDesc", paid ? "支付成功" : "未支付").put("price", yuan(o.optInt("orderAmount")))
                .put("remark", new JSONArray()).put("couponShow", false)
                .put("paymentMethodNum", o.optString("methodNum"));
        if (report) {
            out.put("mmPayResult", paid ? 1 : 2);
        }
        return new Reply(200, "", out);
    }

    private Reply records(User u, JSONObject p, String kind) throws JSONException {
        JSONArray list = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (JSONObject o : mOrders.values()) {
            if (o.optInt("status") == 1 && kind.equals(o.optString("kind"))
                    && o.optString("pid").equals(u.profile.optString("pid"))) {
                String amount = yuan(o.optInt("orderAmount")), time = f.format(new Date(o.optLong("time")));
                list.put("consume".equals(kind)
                        ? new JSONObject().put("consumeTitle", o.optString("productName")).put("totalAmount", amount)
                        .put("consumeTime", time).put("moneyAmount", amount).put("methodName", o.optString("methodNum"))
                        : new JSONObject().put("rechargeTitle", o.optString("productName")).put("amount", amount)
                        .put("azbDisplay", o.optInt("orderAmount") / 10 + "").put("rechargeTime", time)
                        .put("rechargeDesc", "").put("azb", o.optInt("orderAmount") / 10)
                        .put("methodName", o.optString("methodNum")));
            }
        }
        int size = Math.max(1, p.optInt("pageSize", 10));
        return new Reply(200, "", new JSONObject().put("count", list.length())
                .put("result", page(list, (Math.max(1, p.optInt("page", 1)) - 1) * size, size)));
    }

    private static String yuan(int fen) {
        return String.format(Locale.US, "%.2f元", fen / 100f);
    }

    // ---------------------------------------------------------------- channel B

    private void routeB(String key, boolean needUser, ChannelBHandler handler) {
        mTableB.put(key, handler);
        if (needUser) {
            mNeedUserB.add(key);
        }
    }

    private JSONObject replyB(int code, String msg) throws JSONException {
        return new JSONObject().put("CODE", code).put("MSG", msg).put("TIMESTAMP", System.currentTimeMillis() / 1000);
    }

    private JSONObject ok() throws JSONException {
        return replyB(200, "");
    }

    private void tableB() {
        routeB("ACTIVITY_LIST", true, (q, u) -> {
            JSONArray rows = new JSONArray(), acts = mData.optJSONArray("activities");
            for (int i = 0; i < acts.length(); i++) {
                JSONObject a = acts.getJSONObject(i);
                if (a.optInt("type", 1) == q.optInt("SPECIAL_TYPE", 1)) {
                    rows.put(row(a.optLong("id"), a.optString("name"), a.optString("image"), a.optString("url"),
                            a.optInt("stateCode"), a.optString("state"), a.optString("icon"),
                            secs(a.optString("begin")), secs(a.optString("end"))));
                }
            }
            return ok().put("TMS", System.currentTimeMillis() / 1000).put("DATA", page(rows, q));
        });
        routeB("UCSDK_AD", false, (q, u) -> {
            JSONObject ad = mData.optJSONObject("ad");
            JSONArray recs = new JSONArray(), games = mData.optJSONArray("games");
            if (ad.optInt("type", 2) == 1) {
                // a banner: [picUrl, openUrlType, openUrl, suggest, actionId, ishas, androidVer, androidVerName]
                recs = row(ad.optString("picture"), ad.optInt("openUrlType"), ad.optString("url"),
                        ad.optInt("suggest"), ad.optLong("actionId"), 0, 0, "");
            }
            for (int i = 0; ad.optInt("type", 2) == 2 && i < games.length(); i++) {
                JSONObject g = games.getJSONObject(i);
                recs.put(row(g.optString("pkg"), g.optString("name"), g.optString("icon"), g.optLong("aid"),
                        downUrl(g), String.valueOf(size(g)), g.optInt("verCode")));
            }
            return ok().put("DATA", new JSONArray().put(row(ad.optInt("type", 2), ad.optLong("id"), recs,
                    mStart / 1000 - 86400, mStart / 1000 + 30 * 86400L, ad.optString("title"))));
        });
        ChannelBHandler giftList = (q, u) -> {
            String key = q.optString("KEY"), pkg = q.optString("PACKAGE_NAME");
            JSONArray rows = new JSONArray(), gifts = mData.optJSONArray("gifts");
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject g = gifts.getJSONObject(i);
                int level = g.optInt("level"), vip = u == null ? 0 : u.profile.optInt("vip");
                boolean own = pkg.equals(game(g.optLong("aid")).optString("pkg"));
                boolean take = key.equals("UC_ALL_GIFT_VIP_LIST") ? level > 0
                        : key.equals("UC_VIP_GIFT_LIST") ? level > 0 && (q.optInt("VIP_GIFT_TYPE") == 1) == (level <= vip)
                        : level == 0 && (key.equals("GIFT_LIST") || key.equals("UC_GIFT_LIST") == own);
                if (take) {
                    rows.put(giftRow(g, u));
                }
            }
            return ok().put("DATA", page(rows, q));
        };
        for (String key : new String[]{"GIFT_LIST", "UC_GIFT_LIST", "UC_OTHER_GIFT_LIST", "UC_ALL_GIFT_VIP_LIST",
                "UC_VIP_GIFT_LIST"}) {
            routeB(key, true, giftList);
        }
        routeB("GIFT_DETAIL_COMPLETE", true, (q, u) -> {
            JSONObject g = gift(q.optLong("GIFT_ID"));
            if (g == null) {
                return replyB(404, "礼包不存在");
            }
            JSONArray r = giftRow(g, u), out = new JSONArray();
            for (int i = 0; i <= 10; i++) {
                out.put(r.opt(i));
            }
            JSONObject game = game(g.optLong("aid"));
            Object[] tail = {g.optString("detail"), g.optString("validTime"), g.optString("useMethod"),
                    g.optString("useRange"), game.optString("name"), "", "", "", "", game.optLong("aid"), downUrl(game),
                    "", "", "", "", r.opt(23), "", g.optInt("level")};
            for (Object o : tail) {
                out.put(o);
            }
            return ok().put("DATA", out);
        });
        routeB("NEW_GIFT_CNT", false, (q, u) -> ok().put("NEW_CNT",
                q.optLong("TIMESTAMP") < mStart / 1000 ? mData.optJSONArray("gifts").length() : 0));
        routeB("GET_GIFT", true, (q, u) -> {
            JSONObject g = gift(q.optLong("GIFT_ID"));
            int status = g == null ? 0 : giftStatus(g, u);
            if (status != 1) {
                return ok().put("IS_SUCESSFUL", 0).put("STATE", g == null ? "" : GIFT_STATE[status])
                        .put("MESSAGE", g == null ? "礼包不存在" : status == 4 ? "您已领取过该礼包" : "礼包暂不可领取");
            }
            long now = System.currentTimeMillis() / 1000;
            g.put("remain", g.optInt("remain") - 1);
            String key = "UC" + g.optLong("id") + "-" + String.format(Locale.US, "%04d", g.optInt("all") - g.optInt("remain"));
            u.gifts.put(new JSONObject().put("giftid", g.optLong("id")).put("giftname", g.optString("name"))
                    .put("endtime", secs(g.optString("end"))).put("validtime", g.optString("validTime"))
                    .put("activationkey", key).put("giftIcon", g.optString("icon")).put("gettime", now)
                    .put("fromserverid", "043").put("prizefrom", q.optInt("FROM")));
            return ok().put("IS_SUCESSFUL", 1).put("STATE", GIFT_STATE[4]).put("GAME_KEY", key)
                    .put("OBTAIN_TIME", String.valueOf(now)).put("GAME_PKG", game(g.optLong("aid")).optString("pkg"))
                    .put("SURPLUS", g.optInt("remain"));
        });
        routeB("GET_GIFT_AMOYNO", true, (q, u) -> {
            JSONObject g = gift(q.optLong("GIFT_ID"));
            JSONArray keys = g == null ? null : g.optJSONArray("taoKeys");
            if (keys == null || keys.length() == 0) {
                return ok().put("IS_SUCESSFUL", 0).put("STATE", "暂无可淘的号");
            }
            return ok().put("IS_SUCESSFUL", 1).put("STATE", GIFT_STATE[5])
                    .put("GAME_KEY", keys.optString(mRandom.nextInt(keys.length())));
        });
        routeB("GIFT_RESERVE", true, (q, u) -> {
            JSONObject g = gift(q.optLong("GIFT_ID"));
            if (g == null || !g.optBoolean("reserve")) {
                return ok().put("IS_SUCCESS", 0).put("DATA", new JSONArray());
            }
            boolean on = q.optInt("RESERVE_STATE") == 1;
            if (on ? u.reserved.add(g.optLong("id")) : u.reserved.remove(g.optLong("id"))) {
                g.put("reserveCount", g.optInt("reserveCount") + (on ? 1 : -1));
            }
            JSONArray r = giftRow(g, u);
            return ok().put("IS_SUCCESS", 1).put("DATA", row(r.opt(4), r.opt(5), r.opt(6), r.opt(7), r.opt(8),
                    r.opt(9), r.opt(10)));
        });
        // SOFT_ARNF_LIST: the asking game's own strategies (marked "own"); RECOMMEND_NEWS_LIST: all.
        ChannelBHandler strategies = (q, u) -> {
            JSONArray rows = new JSONArray(), list = mData.optJSONArray("strategies");
            boolean own = "SOFT_ARNF_LIST".equals(q.optString("KEY"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i), g = game(s.optLong("aid"));
                if (own && !s.optBoolean("own")) {
                    continue;
                }
                rows.put(row(s.optString("id"), s.optString("title"), s.optString("url"), s.optString("content"),
                        s.optString("browse"), s.optString("time"), g == null ? "" : row(g.optLong("aid"),
                                g.optString("icon"), g.optString("name"), g.optInt("stars"), size(g), downUrl(g),
                                g.optString("pkg"), g.optInt("verCode"))));
            }
            return ok().put("DATA", page(rows, q));
        };
        routeB("SOFT_ARNF_LIST", false, strategies);
        routeB("RECOMMEND_NEWS_LIST", false, strategies);
        routeB("GET_APP_INFO", false, (q, u) -> {
            JSONObject g = q.optLong("ID") > 0 ? game(q.optLong("ID")) : gameByPkg(q.optString("PACKAGE_NAME"));
            if (g == null) {
                return replyB(404, "应用不存在");
            }
            return ok().put("DATA", row(g.optLong("aid"), g.optString("name"), g.optString("pkg"),
                    g.optInt("verCode"), g.optString("verName"), size(g), downUrl(g), g.optString("icon")));
        });
        routeB("REQ_NO_FLOW_LIST", false, (q, u) -> ok().put("DATA", new JSONArray()));
        routeB("REQ_DOWNLOAD", false, (q, u) -> {
            JSONObject g = q.optLong("ID") > 0 ? game(q.optLong("ID")) : gameByPkg(q.optString("PACKAGE_NAME"));
            if (g == null) {
                return replyB(410, "软件已下架");
            }
            return ok().put("APP_INFO", row(g.optLong("aid"), g.optString("icon"), g.optString("name"),
                    g.optString("pkg"), "", g.optInt("verCode"), g.optString("verName")))
                    .put("INTEGRATE_URL", downUrl(g)).put("TOTAL_SIZE", size(g));
        });
        routeB("REQ_MULTIPART_URL", false, (q, u) -> {
            byte[] file = download(q.optLong("ID") + ".apk");
            if (file == null) {
                return replyB(410, "软件已下架");
            }
            return ok().put("TARGET_MD5", String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(file))));
        });
        // The stand-in holds no key to sign a plug-in update, so there never is one.
        routeB("SDK_PLUGIN_UPDATE", false, (q, u) -> replyB(201, "已是最新版本"));
        // No newer build of the host game is held here.
        routeB("APP_UPDATE", false, (q, u) -> replyB(201, "已是最新版本"));
        routeB("APP_DETAIL", false, (q, u) -> {
            JSONObject g = q.optLong("ID") > 0 ? game(q.optLong("ID")) : gameByPkg(q.optString("PACKAGE_NAME"));
            if (g == null) {
                return replyB(404, "应用不存在");
            }
            return ok().put("DATA", row(g.optLong("aid"), g.optString("icon"), g.optString("name"),
                    g.optInt("stars"), size(g), downUrl(g), g.optString("pkg"), g.optInt("verCode"),
                    g.optString("verName"), "2026-01-01", "Android 4.0以上", "中文", g.optString("desc"),
                    shots(g, "shot"), shots(g, "thumb")));
        });
        for (String key : new String[]{"POST_ACTIVITY", "POST_DOWNLOAD_STATE", "SUBMIT_PLUGIN_CHECK_STATE",
                "KEY_UCEXT_INFO", "POST_HOOK_MARKET_ANALYSIS"}) {
            // In this stub, these keys are answered 200 for any request, and nothing in the
            // request is kept or checked.
            routeB(key, false, (q, u) -> ok());
        }
    }

    private int giftStatus(JSONObject g, User u) throws JSONException {
        for (int i = 0; u != null && i < u.gifts.length(); i++) {
            if (u.gifts.getJSONObject(i).optLong("giftid") == g.optLong("id")) {
                return 4;
            }
        }
        if (g.optBoolean("reserve")) {
            return u != null && u.reserved.contains(g.optLong("id")) ? 3 : 2;
        }
        return g.optInt("remain") > 0 ? 1 : g.optBoolean("taohao") ? 5 : 0;
    }

    /** A gift as the positional row the market's gift lists send. */
    private JSONArray giftRow(JSONObject g, User u) throws JSONException {
        JSONObject game = game(g.optLong("aid"));
        int status = giftStatus(g, u);
        String key = "";
        for (int i = 0; status == 4 && i < u.gifts.length(); i++) {
            if (u.gifts.getJSONObject(i).optLong("giftid") == g.optLong("id")) {
                key = u.gifts.getJSONObject(i).optString("activationkey");
            }
        }
        return row(g.optLong("id"), g.optString("icon"), g.optString("name"), game.optString("pkg"),
                g.optString("start"), g.optString("end"), GIFT_STATE[status], g.optInt("remain"),
                g.optInt("reserveCount"), status, g.optInt("all"), size(game), game.optInt("verCode"), "", "",
                game.optLong("aid"), downUrl(game), game.optString("name"), game.optString("verName"),
                "", "", "", "", key, "", g.optInt("level"));
    }

    private JSONObject gift(long id) throws JSONException {
        JSONArray gifts = mData.optJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (gifts.getJSONObject(i).optLong("id") == id) {
                return gifts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject game(long aid) throws JSONException {
        JSONArray games = mData.optJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).optLong("aid") == aid) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject gameByPkg(String pkg) throws JSONException {
        JSONArray games = mData.optJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).optString("pkg").equals(pkg)) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    /** Two screenshot (or thumbnail) addresses of a game, served by the img route. */
    private JSONArray shots(JSONObject game, String kind) {
        return new JSONArray().put(mBase + "img/" + game.optLong("aid") + "_" + kind + "1.png")
                .put(mBase + "img/" + game.optLong("aid") + "_" + kind + "2.png");
    }

    private String downUrl(JSONObject game) {
        return mBase + "dl/" + game.optLong("aid") + ".apk";
    }

    private long size(JSONObject game) throws JSONException {
        try {
            return download(game.optLong("aid") + ".apk").length;
        } catch (IOException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A positional row; null becomes "". */
    private static JSONArray row(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v == null ? "" : v);
        }
        return a;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            if (from.has(k)) {
                out.put(k, from.opt(k));
            }
        }
        return out;
    }

    private static JSONArray page(JSONArray all, JSONObject q) {
        return page(all, Math.max(0, q.optInt("LIST_INDEX_START")), Math.max(1, q.optInt("LIST_INDEX_SIZE", 20)));
    }

    private static JSONArray page(JSONArray all, int start, int size) {
        JSONArray out = new JSONArray();
        for (int i = start; i < all.length() && i < start + size; i++) {
            out.put(all.opt(i));
        }
        return out;
    }

    private static long secs(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String token() {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        return String.format("%032x", new BigInteger(1, b));
    }
}
