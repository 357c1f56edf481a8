/*
 * Stand-in of the shop server for runs and tests: the account paths (APIAuth login, SMS codes,
 * registration, password reset, password change and the account name) as util/RequestHelper sends
 * them and LoginActivity, RegisterActivity, GetPwdOneActivity, GetPwdTwoActivity and
 * ChangePasswordActivity read their answers.
 */
package shopserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

final class AuthPaths {

    private AuthPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIAuth/login", r -> login(s, r));
        s.route("/home/APIAuth/regSendCode", r -> regSendCode(s, r));
        s.route("/home/Apiwm/registered", r -> registered(s, r));
        s.route("/home/APIAuth/resetPwd1Android", r -> resetPwd1(s, r));
        s.route("/home/APIAuth/resetPwd2Android", r -> resetPwd2(s, r));
        s.route("/home/APIAuth/resetPwd3", r -> resetPwd3(s, r));
        s.route("/home/apiwm/setPassword", r -> setPassword(s, r));
        s.route("/home/apiwm/GetUserName", r -> userName(s, r));
    }

    /** {"username", "password": md5} to {RetCode 0, user_id, user_token}; 4 no such account, 5 wrong password. */
    static ObjectNode login(ShopServer s, ShopRequest r) throws Refusal {
        String username = r.text("username");
        String password = r.text("password");
        if (username.isEmpty() || password.isEmpty()) {
            throw new Refusal(1);
        }
        ShopUser user = s.userByName(username);
        if (user == null) {
            throw new Refusal(4);
        }
        if (!user.passwordMd5.equalsIgnoreCase(password)) {
            throw new Refusal(5);
        }
        ObjectNode answer = ShopServer.ok("登录成功");
        answer.put("user_id", user.id);
        answer.put("user_token", s.issueToken(user));
        return answer;
    }

    /** {"mobile"} to {RetCode 0, state}: state 1 when a code was sent to a number not yet registered. */
    static ObjectNode regSendCode(ShopServer s, ShopRequest r) {
        String mobile = r.text("mobile");
        if (!isPhone(mobile)) {
            return state(0, "请输入正确的手机号码");
        }
        if (s.userByName(mobile) != null) {
            return state(0, "该手机号已注册");
        }
        s.issueSmsCode(mobile);
        return state(1, "验证码已发送");
    }

    /**
     * Registration, with the fields as RegisterActivity fills them: "username" (mobile),
     * "password" and "repassword" in clear, "validatecode" the invite code (or local area code),
     * "entry" the SMS code, "is_reading" the agreement flag ("0" not agreed), "devicetype".
     * Answers {RetCode 0, state 1, user_id}, or a RetCode with its message.
     */
    static ObjectNode registered(ShopServer s, ShopRequest r) throws Refusal {
        String username = r.text("username");
        String password = r.text("password");
        String invite = r.text("validatecode");
        String reading = r.text("is_reading");
        if (reading.isEmpty() || "0".equals(reading)) {
            throw new Refusal(1, "同意后才能注册");
        }
        if (!isPhone(username)) {
            throw new Refusal(1, "请输入正确的手机号码");
        }
        if (s.userByName(username) != null) {
            throw new Refusal(7);
        }
        if (password.length() < 6 || password.length() > 16) {
            throw new Refusal(8);
        }
        if (!password.equals(r.text("repassword"))) {
            throw new Refusal(1, "两次输入的密码不一致");
        }
        if (invite.isEmpty()) {
            throw new Refusal(1, "请输入邀请码");
        }
        ShopServer.SmsCode sms = s.smsCodes.get(username);
        if (sms == null || !sms.code.equals(r.text("entry"))) {
            throw new Refusal(6);
        }
        if (expired(sms.issuedAt)) {
            throw new Refusal(9);
        }
        s.smsCodes.remove(username);
        ShopUser user = new ShopUser(s.nextUserId(), username, ShopServer.md5(password));
        user.nickname = username;
        user.regtime = ShopServer.today();
        user.invitedBy = invite;
        s.users.put(user.id, user);
        ObjectNode answer = state(1, "注册成功");
        answer.put("user_id", user.id);
        return answer;
    }

    /** {"mobile"} to {RetCode 0, state}: state 1 when a code was sent to a registered number. */
    static ObjectNode resetPwd1(ShopServer s, ShopRequest r) {
        String mobile = r.text("mobile");
        if (s.userByName(mobile) == null) {
            return state(0, "该手机号未注册");
        }
        s.issueSmsCode(mobile);
        return state(1, "验证码已发送");
    }

    /**
     * {"code", "mobile"} to {RetCode 0, state}: 1 right (the number may then set a new password),
     * 0 wrong, 2 expired, -1 no code sent to the number.
     */
    static ObjectNode resetPwd2(ShopServer s, ShopRequest r) {
        String mobile = r.text("mobile");
        ShopServer.SmsCode sms = s.smsCodes.get(mobile);
        if (sms == null) {
            return state(-1, "没有发送过验证码");
        }
        if (expired(sms.issuedAt)) {
            return state(2, "验证码已过期");
        }
        if (!sms.code.equals(r.text("code"))) {
            return state(0, "验证码不正确");
        }
        s.smsCodes.remove(mobile);
        s.resetConfirmed.put(mobile, System.currentTimeMillis());
        return state(1, "验证成功");
    }

    /**
     * {"username" (mobile), "pwd", "pwd2"} in clear to {RetCode 0, state}: 1 password set (the
     * account's tokens are revoked), 2 refused with the reason in "message".
     */
    static ObjectNode resetPwd3(ShopServer s, ShopRequest r) {
        String username = r.text("username");
        String pwd = r.text("pwd");
        Long confirmed = s.resetConfirmed.get(username);
        if (confirmed == null || expired(confirmed)) {
            return state(2, "请先验证手机号");
        }
        if (!pwd.equals(r.text("pwd2"))) {
            return state(2, "两次输入的密码不一致");
        }
        if (pwd.length() < 6 || pwd.length() > 16) {
            return state(2, s.message(8));
        }
        ShopUser user = s.userByName(username);
        if (user == null) {
            return state(2, s.message(4));
        }
        user.passwordMd5 = ShopServer.md5(pwd);
        s.revokeTokens(user);
        s.resetConfirmed.remove(username);
        return state(1, "密码已重置");
    }

    /**
     * {"uid", "oldpwd", "newpwd", "renewpwd"} in clear (the request carries no user token) to
     * {RetCode 0}; the account's tokens are revoked. A wrong old password is RetCode 5 with the
     * reason in "data", as ChangePasswordActivity shows it; 4 no such account, 8 a new password
     * of the wrong length, 1 when the two new ones differ.
     */
    static ObjectNode setPassword(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = s.users.get(intText(r, "uid"));
        if (user == null) {
            throw new Refusal(4);
        }
        String newpwd = r.text("newpwd");
        if (!user.passwordMd5.equalsIgnoreCase(ShopServer.md5(r.text("oldpwd")))) {
            ObjectNode answer = ShopServer.JSON.createObjectNode();
            answer.put("RetCode", 5);
            answer.put("message", s.message(5));
            answer.put("data", "原密码错误");
            return answer;
        }
        if (!newpwd.equals(r.text("renewpwd"))) {
            throw new Refusal(1, "两次输入的密码不一致");
        }
        if (newpwd.length() < 6 || newpwd.length() > 16) {
            throw new Refusal(8);
        }
        user.passwordMd5 = ShopServer.md5(newpwd);
        s.revokeTokens(user);
        return ShopServer.ok("密码修改成功");
    }

    /** The calling user's login name: {RetCode 0, data}; 2 without a valid user token. */
    static ObjectNode userName(ShopServer s, ShopRequest r) throws Refusal {
        ObjectNode answer = ShopServer.ok("");
        answer.put("data", r.requireUser().username);
        return answer;
    }

    private static int intText(ShopRequest r, String name) {
        try {
            return Integer.parseInt(r.text(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ObjectNode state(int state, String message) {
        ObjectNode answer = ShopServer.ok(message);
        answer.put("state", state);
        return answer;
    }

    private static boolean expired(long since) {
        return System.currentTimeMillis() - since > ShopServer.SMS_CODE_LIFETIME_MILLIS;
    }

    private static boolean isPhone(String mobile) {
        return mobile.matches("1\\d{10}");
    }
}
