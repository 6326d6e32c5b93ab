package stubserver;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.util.*;

import static stubserver.Api.fail;
import static stubserver.Api.ok;
import static stubserver.Api.page;
import static stubserver.Store.has;
import static stubserver.Store.str;

/** Paths whose reply shape the generic rules cannot give. */
final class Handlers {
    private Handlers() {
    }

    static JsonObject raw(boolean success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        return o;
    }

    /** a Mini-CEX/DOPS record as its student sees it: staffId names the teacher who scored it */
    static JsonObject student(JsonObject r) {
        return copyWith(r, "staffId", "teacherStaffId");
    }

    /** a copy of r whose field holds r's value of from */
    static JsonObject copyWith(JsonObject r, String field, String from) {
        JsonObject o = r.deepCopy();
        o.addProperty(field, str(r, from));
        return o;
    }

    static List<JsonObject> copiesWith(List<JsonObject> rows, String field, String from) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : rows) l.add(copyWith(r, field, from));
        return l;
    }

    /** studentIds with a rotation (transferschedule) spanning the month "yyyy-MM" */
    static Set<String> trainees(Store st, String month) {
        Set<String> in = new HashSet<>();
        for (JsonObject t : st.list("transferschedule"))
            if (has(t, "startDate") && has(t, "endDate") && str(t, "startDate").substring(0, 7).compareTo(month) <= 0
                    && str(t, "endDate").substring(0, 7).compareTo(month) >= 0) in.add(str(t, "studentId"));
        return in;
    }

    static JsonArray arr(Collection<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static void register(Api api) {
        Store st = api.store;
        Map<String, java.util.function.Function<Api.Ctx, Object>> h = api.special;

        // ---------------------------------------------------------------- account
        h.put("account/login", c -> {
            JsonObject u = st.user(str(c.q, "username"));
            if (u == null || !str(u, "password").equals(str(c.q, "password"))
                    || (has(c.q, "hospitalId") && !str(u, "hospitalId").equals(str(c.q, "hospitalId"))))
                return raw(false, "用户名或密码错误");
            String roleId = u.getAsJsonArray("roles").get(0).getAsString();
            return loginData(api, u, roleId, session(st, u, roleId));
        });
        h.put("account/bindingDevice", c -> {
            String dev = str(c.q, "deviceId");
            if (!c.user.has("deviceId")) c.user.addProperty("deviceId", dev);
            else if (!str(c.user, "deviceId").equals(dev)) return raw(false, "该账号已绑定其他设备，请更换设备后登录");
            return raw(true, "绑定成功");
        });
        h.put("account/sendVerificationCode", c -> {
            String mobile = str(c.q, "mobiles"), code = String.format("%04d", new Random().nextInt(10000));
            st.smsCodes.put(mobile, code);
            st.smsLog.add(mobile + ":" + code);
            System.out.println("[stubserver] SMS to " + mobile + ": " + code);
            return ok(null);
        });
        h.put("account/forgetPassword", c -> {
            JsonObject u = byMobile(st, str(c.q, "mobile"));
            if (!code(st, c.q)) return fail("验证码错误");
            if (u == null) return fail("该手机号未注册");
            u.addProperty("password", str(c.q, "password"));
            return ok(null);
        });
        h.put("account/resetDevice", c -> {
            JsonObject u = byMobile(st, str(c.q, "mobile"));
            if (!code(st, c.q)) return fail("验证码错误");
            if (u == null) return fail("该手机号未注册");
            u.remove("deviceId");
            return ok(null);
        });
        h.put("account/changePassword", c -> {
            if (!str(c.user, "password").equals(str(c.q, "oldPassword"))) return fail("原密码错误");
            c.user.addProperty("password", str(c.q, "newPassword"));
            return ok(null);
        });
        h.put("staff/updateMobile", c -> {
            if (!code(st, c.q)) return fail("验证码错误");
            c.user.addProperty("mobile", str(c.q, "mobile"));
            return ok(null);
        });
        h.put("account/resetPassword", c -> {
            JsonObject u = st.userById(c.param);
            if (u == null) return fail("用户不存在");
            u.addProperty("password", str(st.seed, "defaultPassword"));
            return ok(new JsonPrimitive("密码已重置为" + str(st.seed, "defaultPassword")));
        });
        h.put("account/getMyUserInfo", c -> {
            JsonObject u = c.user, d = new JsonObject(), staff = new JsonObject();
            d.addProperty("attachURL", api.server.baseUrl());
            for (String k : new String[]{"name", "avator", "sectionId", "sectionName", "majorId", "majorName", "genderName", "mobile", "serialNo"})
                if (u.has(k)) staff.add(k, u.get(k));
            staff.addProperty("id", str(u, "id"));
            d.add("staff", staff);
            if (has(u, "studentId")) {
                JsonObject s = new JsonObject();
                s.addProperty("id", str(u, "studentId"));
                d.add("student", s);
            }
            JsonObject sec = new JsonObject();
            sec.addProperty("id", str(u, "sectionId"));
            sec.addProperty("name", str(u, "sectionName"));
            d.add("currentSection", sec);
            d.add("role", c.role);
            return ok(d);
        });
        h.put("account/getActionBodyTips", c -> ok(st.seed.get("tips")));
        h.put("account/uploadfile", c -> upload(st, c));
        h.put("staff/updateAvatar", c -> {
            c.user.addProperty("avator", str(c.q, "avator"));
            return raw(true, "修改成功");
        });
        h.put("staff/updateInfo", c -> {
            for (String k : c.q.keySet()) if (!k.equals("id")) c.user.add(k, c.q.get(k));
            return raw(true, "修改成功");
        });

        // ---------------------------------------------------------------- roles and menus
        h.put("role/getMyRoles", c -> ok(roles(api, c.user)));
        h.put("role/changeRole", c -> {
            for (JsonElement r : c.user.getAsJsonArray("roles"))
                if (r.getAsString().equals(c.param)) return ok(new JsonPrimitive(session(st, c.user, c.param)));
            return fail("无此角色");
        });
        h.put("role/getListQueryByPage", c -> page(objs(st.seed.getAsJsonArray("roles")), c.q, "rows"));
        h.put("approlefunction/listTree", c -> {
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject f : functions(st, c)) {
                JsonObject g = groups.computeIfAbsent(str(f, "group"), n -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", "g_" + n);
                    o.addProperty("name", n);
                    o.addProperty("text", n);
                    o.add("children", new JsonArray());
                    return o;
                });
                g.getAsJsonArray("children").add(f);
            }
            return page(new ArrayList<>(groups.values()), c.q, "rows");
        });
        h.put("approlefunction/getMyFunctions", c -> page(functions(st, c), c.q, "rows"));
        h.put("appfunctionfavorite/listAuthQueryParams", c -> {
            List<JsonObject> favs = new ArrayList<>();
            for (JsonObject r : st.list("appfunctionfavorite"))
                if (str(r, "userId").equals(str(c.user, "id")) && str(r, "roleId").equals(str(c.role, "id"))) favs.add(r);
            favs.sort(Comparator.comparingInt(r -> Api.num(r, "sequence", 0)));
            return page(favs, new JsonObject(), "rows");
        });
        h.put("appfunctionfavorite/operationFavorite", c -> {
            st.list("appfunctionfavorite").removeIf(r -> str(r, "userId").equals(str(c.user, "id")) && str(r, "roleId").equals(str(c.role, "id")));
            if (c.q.has("list")) for (JsonElement e : c.q.getAsJsonArray("list")) {
                JsonObject in = e.getAsJsonObject(), f = st.byId(str(in, "functionId"));
                JsonObject r = f == null ? new JsonObject() : f.deepCopy();
                r.remove("roles");
                r.addProperty("text", str(r, "name"));
                r.addProperty("id", st.newId("fav"));
                r.addProperty("functionId", str(in, "functionId"));
                r.addProperty("sequence", Api.num(in, "sequence", 0));
                r.addProperty("userId", str(c.user, "id"));
                r.addProperty("roleId", str(c.role, "id"));
                st.list("appfunctionfavorite").add(r);
            }
            return raw(true, "提交成功");
        });

        // ---------------------------------------------------------------- dictionaries and config
        h.put("dictionary/getByTypeCode", c -> ok(dict(st, c.param)));
        h.put("teachactivity/getTeachActivityType", c -> ok(dict(st, c.param)));
        h.put("dictionary/getDictionaryDataByCode", c -> {
            for (Map.Entry<String, JsonElement> e : st.seed.getAsJsonObject("dictionary").entrySet())
                for (JsonElement d : e.getValue().getAsJsonArray())
                    if (str(d.getAsJsonObject(), "code").equals(c.param)) return ok(d);
            return Api.none(c);
        });
        h.put("config/getNowTime", c -> ok(new JsonPrimitive(Store.now())));
        h.put("configparameter/getAPPConfig", c -> ok(new JsonPrimitive(config(st, str(c.q, "code")))));
        h.put("configparameter/getConfigByCode", c -> {
            // data is the parameter record as JSON text
            JsonObject v = new JsonObject();
            v.addProperty("cfgValue", config(st, str(c.q, "configCode")));
            return ok(new JsonPrimitive(v.toString()));
        });
        h.put("attendancerecord/getAttendanceConfig", c -> ok(new JsonPrimitive(config(st, str(c.q, "code")))));
        h.put("configparameter/getDynamicQRCodeConfig", c -> ok(st.seed.getAsJsonObject("config").get("DynamicQRCode")));

        // ---------------------------------------------------------------- approvals
        h.put("workflows/getFlowData", c -> {
            String pid = str(c.q, "processInstanceId"), bid = str(c.q, "businessId");
            for (List<JsonObject> l : st.data.values())
                for (JsonObject r : l) {
                    if (!(has(r, "processInstanceId") && str(r, "processInstanceId").equals(pid)) && !(!bid.isEmpty() && str(r, "id").equals(bid)))
                        continue;
                    List<JsonObject> steps = new ArrayList<>();
                    if (r.has("_flow")) for (JsonElement e : r.getAsJsonArray("_flow")) steps.add(e.getAsJsonObject());
                    if (Api.num(r, "status", 0) == 11) {
                        JsonObject p = new JsonObject();
                        p.addProperty("stepName", "审批");
                        p.addProperty("title", "待审批");
                        p.add("status", JsonNull.INSTANCE); // no decision yet: the flow screens show 待审批
                        p.addProperty("name", "");
                        p.addProperty("content", "");
                        p.addProperty("avatar", "");
                        p.addProperty("created", "");
                        p.addProperty("currentApprovalUsers", has(r, "teacherName") ? str(r, "teacherName") : str(r, "medicalTeamLeaderName"));
                        steps.add(p);
                    }
                    return page(steps, new JsonObject(), "rows");
                }
            return page(new ArrayList<>(), c.q, "rows");
        });

        // ---------------------------------------------------------------- exams
        h.put("examplan/getMyPlan", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.list("examplan")) {
                // a plan names its students by staff id or, as the app's student picker gives them, by student id
                if (c.student() && p.has("staffIds") && !p.getAsJsonArray("staffIds").contains(new JsonPrimitive(str(c.user, "id")))
                        && !p.getAsJsonArray("staffIds").contains(new JsonPrimitive(str(c.user, "studentId")))) continue;
                if (!Api.match(p, c.q)) continue;
                JsonObject r = p.deepCopy(), a = answerSheet(st, c, str(p, "id"));
                r.addProperty("examPlanName", str(p, "name"));
                r.addProperty("nowDate", Store.now());
                if (a != null) {
                    r.addProperty("examAnswerId", str(a, "id"));
                    r.add("completed", a.get("completed"));
                    r.add("score", a.get("score"));
                }
                out.add(r);
            }
            return page(out, c.q, "rows");
        });
        h.put("examanswer/saveExamStartInfo", c -> {
            JsonObject a = answerSheet(st, c, str(c.q, "examId"));
            if (a == null) {
                JsonObject plan = api.find("examplan", "id", str(c.q, "examId"));
                a = new JsonObject();
                a.addProperty("id", st.newId("ans"));
                a.addProperty("examId", str(c.q, "examId"));
                a.addProperty("planId", str(c.q, "examId"));
                a.addProperty("volumeId", str(c.q, "volumeId"));
                a.addProperty("name", str(plan, "name"));
                a.addProperty("examPlanName", str(plan, "name"));
                a.addProperty("volumeName", str(plan, "volumeName"));
                a.addProperty("staffId", str(c.user, "id"));
                a.addProperty("userId", str(c.user, "id"));
                a.addProperty("staffName", str(c.user, "name"));
                a.addProperty("startDate", Store.now());
                a.addProperty("created", Store.now());
                a.addProperty("completed", false);
                a.addProperty("score", 0);
                st.list("examanswer").add(0, a);
            }
            JsonObject o = ok(a);
            o.addProperty("msg", "");
            return o;
        });
        h.put("examvolumequestion/getVolumeQuestionPage", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject q : st.list("examvolumequestion")) {
                if (!str(q, "volumeId").equals(str(c.q, "volumeId"))) continue;
                JsonObject r = q.deepCopy(), res = result(st, c, str(q, "volumeId"), str(q, "questionId"));
                if (res != null) {
                    r.addProperty("isDone", true);
                    r.add("answerText", res.get("answerText"));
                    List<String> chosen = Arrays.asList(str(res, "optionId").split(","));
                    for (JsonElement o : r.getAsJsonArray("examOptions"))
                        o.getAsJsonObject().addProperty("checked", chosen.contains(str(o.getAsJsonObject(), "id")));
                }
                out.add(r);
            }
            return page(out, new JsonObject(), "rows");
        });
        h.put("examanswerresult/saveAnswer", c -> {
            int n = 0;
            if (c.body.isJsonArray()) for (JsonElement e : c.body.getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                JsonObject old = result(st, c, str(in, "volumeId"), str(in, "questionId"));
                if (old != null) st.list("examanswerresult").remove(old);
                JsonObject r = in.deepCopy();
                r.addProperty("id", st.newId("res"));
                r.addProperty("staffId", str(c.user, "id"));
                st.list("examanswerresult").add(r);
                n++;
                JsonObject a = api.find("examanswer", "id", str(in, "pId"));
                if (a != null && a.get("completed").getAsBoolean()) mark(api, c, a);
            }
            return ok(new JsonPrimitive(n));
        });
        h.put("examanswer/completed", c -> {
            JsonObject a = api.find("examanswer", "id", str(c.q, "id"));
            if (a == null) return fail("答卷不存在");
            a.addProperty("completed", true);
            a.addProperty("endDate", Store.now());
            a.addProperty("completeNum", Api.num(c.q, "completeNum", 0));
            a.addProperty("totalNum", Api.num(c.q, "totalNum", 0));
            a.addProperty("status", 1);
            mark(api, c, a);
            return ok(null);
        });
        h.put("examanswer/listByPage", c -> {
            List<JsonObject> l = api.visible(c, "examanswer");
            if (has(c.q, "examId")) l.sort((x, y) -> Double.compare(y.get("score").getAsDouble(), x.get("score").getAsDouble()));
            return page(l, c.q, "rows");
        });
        // practice answers are kept; a question answered wrong (its options against the chosen ones, else the app's
        // iscorrect) joins the student's wrong questions, which 错题练习 draws from
        h.put("exampractice/addList", c -> {
            Object out = api.generic(c);
            Map<String, Set<String>> chosen = new LinkedHashMap<>();
            Map<String, Boolean> said = new HashMap<>();
            for (JsonElement e : c.body.isJsonArray() ? c.body.getAsJsonArray() : new JsonArray()) {
                JsonObject in = e.getAsJsonObject();
                chosen.computeIfAbsent(str(in, "questionId"), k -> new HashSet<>()).add(str(in, "answerText"));
                said.put(str(in, "questionId"), str(in, "iscorrect").equals("true"));
            }
            chosen.forEach((id, got) -> {
                JsonObject q = api.find("examquestion", "id", id);
                if (q == null) return;
                boolean right = said.get(id);
                if (str(q, "typeCode").equals("radio") || str(q, "typeCode").equals("checkbox")) {
                    Set<String> want = new HashSet<>();
                    for (JsonElement o : q.getAsJsonArray("examOptions"))
                        if (str(o.getAsJsonObject(), "answer").equals("true")) want.add(str(o.getAsJsonObject(), "optionName"));
                    right = want.equals(got);
                }
                if (right || myRow(api, c, "examincorrect", "id", id) != null) return;
                JsonObject w = q.deepCopy();
                w.addProperty("userId", str(c.user, "id"));
                st.list("examincorrect").add(w);
            });
            return out;
        });
        h.put("examincorrect/getRandomIncorrectQuestionByPage", c -> page(pick(st, "examincorrect", "userId", str(c.user, "id")), c.q, "rows"));
        h.put("examanswer/getPersonAnalysis", c -> {
            JsonObject plan = api.find("examplan", "id", str(c.q, "planId"));
            int total = plan != null && plan.has("staffIds") ? plan.getAsJsonArray("staffIds").size() : 0, joined = 0, passed = 0;
            for (JsonObject a : st.list("examanswer"))
                if (str(a, "examId").equals(str(c.q, "planId")) && a.get("completed").getAsBoolean()) {
                    joined++;
                    if (a.has("qualifiedFlag") && a.get("qualifiedFlag").getAsBoolean()) passed++;
                }
            JsonObject o = raw(true, "");
            o.addProperty("joinRate", total == 0 ? 0 : Math.round(joined * 100.0 / total));
            o.addProperty("passRate", joined == 0 ? 0 : Math.round(passed * 100.0 / joined));
            return o;
        });
        // the students of the module's results (结业 checkouthospital, 执医 examresult) who passed (checkFlag 0)
        // at the first attempt (makeUpExamination 0) and at all, in percent of those examined
        java.util.function.Function<Api.Ctx, Object> passRate = c -> {
            Set<String> joined = new HashSet<>(), once = new HashSet<>(), passed = new HashSet<>();
            for (JsonObject r : st.list(c.mod)) {
                joined.add(str(r, "studentId"));
                if (Api.num(r, "checkFlag", 1) != 0) continue;
                passed.add(str(r, "studentId"));
                if (Api.num(r, "makeUpExamination", 0) == 0) once.add(str(r, "studentId"));
            }
            JsonObject d = new JsonObject(), in = new JsonObject();
            in.addProperty("oncePassRate", joined.isEmpty() ? 0 : Math.round(once.size() * 1000.0 / joined.size()) / 10.0);
            in.addProperty("allPassRate", joined.isEmpty() ? 0 : Math.round(passed.size() * 1000.0 / joined.size()) / 10.0);
            d.add("data", in);
            return ok(d);
        };
        h.put("examresult/passRate", passRate);
        h.put("checkouthospital/passRate", passRate);

        // ---------------------------------------------------------------- tasks, activities, evaluations
        h.put("tutortaskarrange/create", c -> {
            JsonObject t = api.upsert(c, "tutortaskarrange", c.q);
            t.addProperty("status", 1);
            if (c.q.has("resultList")) for (JsonElement e : c.q.getAsJsonArray("resultList")) {
                JsonObject stu = api.find("student", "id", str(e.getAsJsonObject(), "studentId")), r = new JsonObject();
                r.addProperty("id", st.newId("tres"));
                r.addProperty("taskId", str(t, "id"));
                for (String k : new String[]{"name", "content", "startDate", "endDate", "typeId", "typeName"}) if (t.has(k)) r.add(k, t.get(k));
                r.addProperty("taskName", str(t, "name"));
                r.addProperty("studentId", str(stu, "id"));
                r.addProperty("studentName", str(stu, "name"));
                r.addProperty("stuStaffId", str(stu, "staffId"));
                r.addProperty("grade", str(stu, "startYear"));
                r.addProperty("tutorStaffId", str(c.user, "id"));
                r.addProperty("teacherName", str(c.user, "name"));
                r.addProperty("created", Store.now());
                r.addProperty("status", 0);
                st.list("tutortaskresult").add(0, r);
            }
            return ok(t);
        });
        h.put("tutortaskresult/listStudentTaskByPage", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : api.visible(c, "tutortaskresult")) {
                JsonObject t = r.deepCopy();
                t.addProperty("nowTime", Store.now());
                l.add(t);
            }
            return page(l, c.q, "rows");
        });
        h.put("teachertrainresult/startMobileProcess", c -> {
            JsonObject b = c.q.deepCopy(), train = api.find("teachertrain", "id", str(c.q, "trainId"));
            for (String k : new String[]{"subject", "typeId", "typeName", "startDate", "endDate"})
                if (train != null && train.has(k) && !b.has(k)) b.add(k, train.get(k));
            return ok(api.upsert(c, "teachertrainresult", b));
        });
        // the review state is asked for as approvalStatus; the rows keep it as status. The own list
        // (getListQueryByPage) gives the caller's sign-ups, the approvers' list everyone's
        for (String a : new String[]{"getListQueryByPage", "listProcessByPage"})
            h.put("teachertrainresult/" + a, c -> {
                if (c.q.has("approvalStatus")) c.q.add("status", c.q.remove("approvalStatus"));
                if (c.act.equals("getListQueryByPage")) c.q.addProperty("userId", str(c.user, "id"));
                return api.generic(c);
            });
        h.put("studentteacher/changeOrCreate", c -> {
            JsonObject stu = api.find("student", "id", str(c.q, "studentId")), t = api.find("teacher", "id", str(c.q, "newTeacherId"));
            if (stu == null || t == null) return fail("学员或老师不存在");
            stu.addProperty("teacherId", str(t, "id"));
            stu.addProperty("teacherName", str(t, "name"));
            JsonObject b = c.q.deepCopy();
            b.remove("id");
            b.addProperty("teacherId", str(t, "id"));
            return ok(api.upsert(c, "studentteacher", b));
        });
        // talk notes show their student's serial number, from the student record
        h.put("talknote/listQueryByPage", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : api.visible(c, "talknote")) {
                JsonObject o = r.deepCopy(), s = api.find("student", "id", str(r, "studentId"));
                if (s != null) o.addProperty("serialNo", str(s, "serialNo"));
                l.add(o);
            }
            return page(l, c.q, "rows");
        });
        // a leaving application carries the student's training period (start year, three years)
        h.put("leavehospital/addHalfWay", c -> {
            JsonObject b = c.q.deepCopy();
            int y = Api.num(c.user, "startYear", 0);
            if (y > 0 && !has(b, "startDate")) b.addProperty("startDate", y + "-09-01 00:00:00");
            if (y > 0 && !has(b, "endDate")) b.addProperty("endDate", (y + 3) + "-08-31 00:00:00");
            b.addProperty("startYear", String.valueOf(y));
            JsonObject r = api.upsert(c, "leavehospital", b);
            r.addProperty("typeName", str(r, "traceName")); // the list and the Work tab's card name the reason typeName
            return ok(new JsonPrimitive(str(r, "id")));
        });
        // the approvers' leaves by state; an agreed leave whose 销假 waits (returnStatus 11) is pending (11) again
        h.put("leaverecord/listProcessByPage", c -> {
            int want = Api.num(c.q, "status", -1);
            c.q.remove("status");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : api.visible(c, "leaverecord"))
                if (want < 0 || want == (Api.num(r, "returnStatus", 0) == 11 ? 11 : Api.num(r, "status", 0))) l.add(r);
            return page(l, c.q, "rows");
        });
        h.put("activitymember/activityMemberCheckInCheck", c -> ok(checkIn(api, c, false)));
        h.put("activitymember/create", c -> ok(checkIn(api, c, true)));
        // members added by the teacher: one row per picked person
        h.put("activitymember/createJoinMemberList", c -> {
            for (JsonElement e : c.body.getAsJsonArray()) join(api, e.getAsJsonObject().deepCopy());
            return ok(null);
        });
        // a new activity keeps the participants (memberList) and files (attachList) sent with it; a participant
        // who is a teacher (named by his teacher id) is one of the activity's teachers
        h.put("teachactivity/create", c -> {
            String id = str(api.upsert(c, "teachactivity", c.q), "id");
            for (String k : new String[]{"memberList", "attachList"}) {
                if (!c.q.has(k) || !c.q.get(k).isJsonArray()) continue;
                for (JsonElement e : c.q.getAsJsonArray(k)) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    r.addProperty("activityId", id);
                    if (!k.equals("memberList")) {
                        r.addProperty("id", st.newId("att"));
                        st.list("activityattach").add(r);
                        continue;
                    }
                    JsonObject t = api.find("teacher", "teacherId", str(r, "staffId"));
                    if (t == null) join(api, r);
                    else {
                        r.addProperty("teacherId", str(t, "staffId"));
                        teach(api, r);
                    }
                }
            }
            return ok(null);
        });
        // the staff records of the students, then of the teachers: a staff record's id is the staff id, which activity
        // members and activity teachers carry; status "notCkout" (not yet left) is a student's
        h.put("staff/listStaffPageByStudentAndTeacher", c -> {
            List<JsonObject> l = copiesWith(api.visible(c, "student"), "id", "staffId");
            c.q.remove("status");
            l.addAll(copiesWith(api.visible(c, "teacher"), "id", "staffId"));
            return page(l, c.q, "rows");
        });
        // teachers added to an activity: one row per picked staff id, named after its teacher
        h.put("activityteachers/insertActivityTeachersList", c -> {
            for (JsonElement e : c.body.getAsJsonArray()) teach(api, e.getAsJsonObject().deepCopy());
            return ok(null);
        });
        // a new patient comes with its admission, which the patient picker lists; the id a picker row gives
        // (patients.id, handed back as admId) is the admission's
        h.put("patients/addPatientAndAdmission", c -> {
            JsonObject p = api.upsert(c, "patients", c.q), row = new JsonObject(), adm = new JsonObject(), pat = new JsonObject();
            String id = st.newId("adm");
            for (String k : new String[]{"admNo", "illness", "admDate", "sectionId", "sectionName"}) if (p.has(k)) adm.add(k, p.get(k));
            adm.addProperty("id", id);
            adm.addProperty("illnessName", str(st.byId(str(p, "illness")), "name"));
            adm.addProperty("patientName", str(p, "name"));
            adm.addProperty("patientId", str(p, "id"));
            for (String k : new String[]{"name", "genderId", "genderName"}) if (p.has(k)) pat.add(k, p.get(k));
            pat.addProperty("id", id);
            row.addProperty("id", id);
            row.addProperty("sectionId", str(p, "sectionId"));
            row.add("admissions", adm);
            row.add("patients", pat);
            st.list("admissions").add(0, row);
            return ok(new JsonPrimitive(str(p, "id")));
        });
        // an edited activity shows the names of a newly chosen speaker and form
        h.put("teachactivity/update", c -> {
            JsonObject r = api.find("teachactivity", "id", str(c.q, "id"));
            if (r == null) return fail("记录不存在");
            for (String k : new String[]{"teacherId", "typeId"}) if (!str(r, k).equals(str(c.q, k))) r.remove(k.replace("Id", "Name"));
            Api.merge(r, c.q);
            api.names(r);
            return ok(null);
        });
        h.put("teachactivity/getActivityCheckDetail", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : st.list("activitymember"))
                if (str(m, "activityId").equals(str(c.q, "activityId")) && (!has(c.q, "memberType") || Api.match(m, c.q))) l.add(m);
            return ok(arr(l));
        });
        h.put("teachactivity/getDataByActivityId", c -> {
            int checked = 0, count = 0;
            for (JsonObject m : pick(st, "activitymember", "activityId", str(c.q, "id"))) {
                count++;
                if (has(m, "checkTime")) checked++;
            }
            JsonObject d = new JsonObject();
            d.addProperty("count", count);
            d.addProperty("checked", checked);
            d.addProperty("notChecked", count - checked);
            d.addProperty("checkedReta", count == 0 ? "0" : String.valueOf(Math.round(checked * 100.0 / count)));
            return ok(d);
        });
        for (String a : new String[]{"getAttachByActivityId", "getClassAttachByActivityId", "getActivityPhotoByActivityId"})
            h.put("activityattach/" + a, c -> {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject f : st.list("activityattach")) {
                    if (!str(f, "activityId").equals(c.param)) continue;
                    boolean photo = str(f, "typeCode").equals("photo");
                    if (c.act.startsWith("getClass") && photo || c.act.startsWith("getActivityPhoto") && !photo) continue;
                    l.add(f);
                }
                JsonObject d = new JsonObject();
                d.add("list", arr(l));
                return ok(d);
            });
        // the student's educations: 已参加 (stuActStatus 1) once the caller has signed in to one, else 未参加 (0)
        h.put("teachactivity/studentCanJoinTeachActivity", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : st.list("teachactivity")) {
                boolean in = false;
                for (JsonObject m : st.list("activitymember"))
                    in |= str(m, "activityId").equals(str(r, "id")) && str(m, "staffId").equals(str(c.user, "id")) && has(m, "checkTime");
                JsonObject o = r.deepCopy();
                o.addProperty("stuActStatus", in ? 1 : 0);
                if (Api.match(o, c.q)) l.add(o);
            }
            return page(l, c.q, "rows");
        });
        java.util.function.Function<Api.Ctx, Object> evaluate = c -> {
            JsonObject r = c.q.deepCopy();
            r.addProperty("id", st.newId("evr"));
            r.addProperty("fromStaffId", str(c.user, "id"));
            r.addProperty("created", Store.now());
            st.list("evalresult").add(r);
            // a course evaluation (studentEvalId = the student's course row) marks the course evaluated
            JsonObject course = api.find("studentcourse", "id", str(c.q, "studentEvalId"));
            if (course != null) course.addProperty("evalId", str(r, "id"));
            for (String k : new String[]{"id", "studentEvalId", "evalId"}) {
                JsonObject e = api.find("studentevaluate", "id", str(c.q, k));
                if (e != null) {
                    e.addProperty("evaluateFlag", true);
                    e.addProperty("score", str(c.q, "score"));
                    e.addProperty("totalScore", str(c.q, "totalScore"));
                    e.addProperty("evalDate", Store.now());
                    break;
                }
            }
            return ok(null);
        };
        h.put("studentevaluate/saveQuestionResult", evaluate);
        h.put("teachactivity/saveQuestionResult", evaluate);
        h.put("surveyanswer/saveQuestionResult", c -> {
            String vol = "";
            if (c.body.isJsonArray()) for (JsonElement e : c.body.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("staffId", str(c.user, "id"));
                st.list("surveyresult").add(r);
                vol = str(r, "volumeId");
            }
            for (JsonObject s : st.list("surveyanswer"))
                if (str(s, "volumeId").equals(vol) && api.mine(c, "surveyanswer", s)) s.addProperty("status", 1);
            return ok(null);
        });
        h.put("surveyanswer/getMySurveyVolume", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : api.visible(c, "surveyanswer")) {
                JsonObject o = r.deepCopy();
                o.addProperty("nowDate", Store.now());
                out.add(o);
            }
            return page(out, c.q, "rows");
        });
        h.put("studentevaluate/getEvalTeachVolumeByCode", c -> {
            JsonObject v = api.find("evalvolume", "code", c.param);
            return v == null ? fail("未找到评价表") : ok(v);
        });
        h.put("studentevaluate/getMyEvaluateTypeList", c -> ok(arr(st.list("evaluatetype"))));
        // status 2 (the 已评价 tab) asks for the evaluated rows, whatever their review state; no status (未评价) the others
        h.put("studentevaluate/getEvaluateListByType", c -> {
            if (str(c.q, "status").equals("2")) {
                c.q.remove("status");
                c.q.addProperty("evaluateFlag", "1");
            } else c.q.addProperty("evaluateFlag", "0");
            return page(api.visible(c, "studentevaluate"), c.q, "rows");
        });
        // Mini-CEX / DOPS: students in rotation during the asked month (startDate "yyyy-MM"), by evaluated or not
        java.util.function.Function<Api.Ctx, Object> formative = c -> {
            JsonObject q = c.q.deepCopy();
            String month = str(q, "startDate");
            boolean done = str(q, "evaluateFlag").startsWith("1");
            for (String k : new String[]{"startDate", "evaluateFlag"}) q.remove(k);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : st.list("formativeevaluate"))
                if (api.mine(c, "formativeevaluate", r) && Api.match(r, q) && (c.student() ? has(r, "studentEvalId")
                        : r.has("evaluateFlag") && r.get("evaluateFlag").getAsBoolean()) == done && (!c.student() || has(r, "teacherEvalId"))
                        && (month.isEmpty() || str(r, "startDate").substring(0, 7).compareTo(month) <= 0 && str(r, "endDate").substring(0, 7).compareTo(month) >= 0))
                    l.add(c.student() ? student(r) : r);
            return page(l, q, "rows");
        };
        h.put("formativeevaluate/studentFormativeByPage", formative);
        h.put("formativeevaluate/teacherFormativeByPage", formative);
        h.put("formativeevaluate/viewModule", c -> {
            JsonObject m = api.find("formativemodule", "code", c.param);
            return m == null ? fail("未找到评估表") : ok(m);
        });
        // one saved answer's items, each with the chosen option's text (or the value given) as answerText
        h.put("formativeevaluate/getAnswerDetail", c -> {
            List<JsonObject> l = new ArrayList<>();
            JsonObject r = api.find("formativeresult", "id", str(c.q, "evalId"));
            if (r != null && str(r, "fromStaffId").equals(str(c.q, "fromStaffId")))
                for (JsonElement e : r.getAsJsonArray("detailList")) {
                    JsonObject d = e.getAsJsonObject().deepCopy();
                    d.addProperty("answerText", str(d, "indexResult"));
                    for (JsonObject m : st.list("formativemodule"))
                        for (JsonElement qe : m.getAsJsonArray("data")) {
                            if (!str(qe.getAsJsonObject(), "id").equals(str(d, "indexId"))) continue;
                            d.addProperty("style", str(qe.getAsJsonObject(), "styleCode"));
                            for (JsonElement o : qe.getAsJsonObject().getAsJsonArray("options"))
                                if (str(o.getAsJsonObject(), "id").equals(str(d, "indexResult")))
                                    d.addProperty("answerText", str(o.getAsJsonObject(), "optionText"));
                        }
                    l.add(d);
                }
            return page(l, c.q, "rows");
        });
        // a record's teacher answers (the app names the record as transferId), with the student's answer ids
        h.put("formativeevaluate/getDetailByPage", c -> {
            List<JsonObject> l = new ArrayList<>();
            JsonObject e = api.find("formativeevaluate", "id", str(c.q, "transferId"));
            if (e != null) for (JsonObject r : pick(st, "formativeresult", "transferId", str(e, "id")))
                if (!has(r, "formativeEvaluateId")) {
                    JsonObject d = e.deepCopy();
                    d.addProperty("id", str(r, "id"));
                    d.addProperty("studentNo", str(e, "serialNo"));
                    d.addProperty("studentMajorName", str(e, "majorName"));
                    d.addProperty("teacherSectionName", str(e, "sectionName"));
                    d.addProperty("teacherEvalId", str(r, "id"));
                    d.addProperty("teacherStaffId", str(r, "fromStaffId"));
                    d.addProperty("teacherScore", sum(r));
                    d.addProperty("studentScore", sum(api.find("formativeresult", "id", str(e, "studentEvalId"))));
                    d.addProperty("created", str(r, "created"));
                    l.add(d);
                }
            return page(l, c.q, "rows");
        });
        // a teacher's answer names the record as transferId, a student's as formativeEvaluateId
        h.put("formativeevaluate/saveQuestionResult", c -> {
            JsonObject r = c.q.deepCopy();
            r.addProperty("id", st.newId("fer"));
            r.addProperty("fromStaffId", str(c.user, "id"));
            r.addProperty("created", Store.now());
            st.list("formativeresult").add(r);
            JsonObject e = api.find("formativeevaluate", "id", str(c.q, has(c.q, "formativeEvaluateId") ? "formativeEvaluateId" : "transferId"));
            if (e == null) return fail("记录不存在");
            e.addProperty("evaluateFlag", true);
            if (!c.student()) e.addProperty("evaluateTimes", e.get("evaluateTimes").getAsInt() + 1); // the teacher's assessments
            e.addProperty((c.student() ? "studentEvalId" : "teacherEvalId"), str(r, "id"));
            return ok(null);
        });
        // evaluations submitted for review (status 11) of the menu's type; typeCode names the approval menu
        h.put("studentevaluate/listProcessByPage", c -> {
            JsonObject q = c.q.deepCopy();
            q.remove("typeCode");
            q.addProperty("status", 11);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : st.list("studentevaluate")) if (Api.match(r, q)) l.add(r);
            return page(l, q, "rows");
        });
        h.put("coursecollection/collection", c -> {
            JsonObject old = api.find("coursecollection", "id", str(c.q, "id"));
            if (old != null) {
                st.list("coursecollection").remove(old);
                return ok(new JsonObject());
            }
            JsonObject b = c.q.deepCopy();
            b.remove("id");
            return ok(api.upsert(c, "coursecollection", b));
        });
        h.put("infos/addClickCount", c -> {
            JsonObject n = api.find("infos", "id", c.param);
            if (n != null) n.addProperty("clickCount", Api.num(n, "clickCount", 0) + 1);
            return ok(null);
        });
        // ---------------------------------------------------------------- classes: electives, check-in, reschedule
        h.put("coursemember/getMyEnrollInfoByCourseId", c -> {
            for (JsonObject r : api.visible(c, "coursemember")) if (str(r, "courseId").equals(c.param)) return ok(r);
            return ok(null);
        });
        h.put("coursechapter/getListQueryByPage", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : api.visible(c, "coursechapter")) {
                JsonObject o = r.deepCopy(), p = myRow(api, c, "courseprocess", "chapterId", str(r, "id"));
                if (p != null) o.add("process", p);
                l.add(o);
            }
            return page(l, c.q, "rows");
        });
        h.put("studentcourse/listStudentChoiceCourseByPage", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : api.visible(c, "teachschedulelist")) {
                JsonObject o = r.deepCopy(), mine = myRow(api, c, "studentcourse", "listId", str(r, "id"));
                o.add("id", mine == null ? JsonNull.INSTANCE : new JsonPrimitive(str(mine, "id")));
                l.add(o);
            }
            return page(l, c.q, "rows");
        });
        h.put("studentcourse/create", c -> {
            JsonObject list = api.find("teachschedulelist", "id", str(c.q, "listId"));
            if (list == null) return fail("课程不存在");
            if (myRow(api, c, "studentcourse", "listId", str(list, "id")) != null) return fail("已选择该课程");
            JsonObject b = list.deepCopy();
            b.remove("id");
            b.addProperty("courseId", str(list, "id"));
            b.add("evalId", JsonNull.INSTANCE); // not evaluated yet
            Api.merge(b, c.q);
            list.addProperty("studentNum", Api.num(list, "studentNum", 0) + 1);
            return ok(api.upsert(c, "studentcourse", b));
        });
        h.put("teachrecord/checkCheckInStatus", c -> {
            JsonObject list = api.find("teachschedulelist", "id", str(c.q, "id"));
            if (list == null) return fail("课程不存在");
            JsonObject o = list.deepCopy(), rec = myRow(api, c, "teachrecord", "scheduleListId", str(list, "id"));
            boolean in = rec != null, out = in && has(rec, "checkOutTime");
            o.addProperty("teachRecordId", in ? str(rec, "id") : "");
            o.addProperty("canCheckInFlag", !in);
            o.addProperty("canCheckOutFlag", in && !out);
            o.addProperty("status", in ? (out ? 0 : 2) : 1);
            JsonObject r = ok(o);
            if (out) r.addProperty("msg", "您已签退该课程");
            return r;
        });
        h.put("teachrecord/checkInOrOut", c -> {
            JsonObject rec = api.find("teachrecord", "id", str(c.q, "id"));
            if (rec != null) {
                rec.addProperty("checkOutTime", Store.now());
                rec.addProperty("status", 2);
                return ok(null);
            }
            JsonObject list = api.find("teachschedulelist", "id", str(c.q, "scheduleListId"));
            if (list == null) return fail("课程不存在");
            JsonObject b = list.deepCopy();
            b.remove("id");
            b.addProperty("courseId", str(list, "id"));
            b.addProperty("scheduleListId", str(list, "id"));
            b.addProperty("checkInTime", Store.now());
            b.addProperty("status", 1);
            api.upsert(c, "teachrecord", b);
            return ok(null);
        });
        // the teacher's own lessons (我的课程)
        h.put("teachschedulelist/getListAuthQueryByPage", c -> page(pick(st, "teachschedulelist", "teacherId", str(c.user, "teacherId")), c.q, "rows"));
        h.put("teachscheduleadjust/startMobileProcess", c -> {
            JsonObject list = api.find("teachschedulelist", "id", str(c.q, "listId"));
            if (list == null) return fail("课程不存在");
            JsonObject b = c.q.deepCopy();
            String[][] old = {{"courseName", "courseName"}, {"scheduleDate", "oldTeachDate"}, {"fromTime", "oldFromTime"},
                    {"toTime", "oldToTime"}, {"place", "fromAddress"}, {"secretaryName", "secretaryName"},
                    {"teacherId", "fromTeacherId"}, {"teacherName", "fromTeacherName"}};
            for (String[] k : old) if (has(list, k[0])) b.add(k[1], list.get(k[0]));
            b.addProperty("applyDate", Store.now());
            api.upsert(c, "teachscheduleadjust", b);
            return ok(null);
        });
        h.put("tutorchoice/choiceTutor", c -> {
            JsonObject o = raw(true, "选择成功"), obj = new JsonObject();
            int n = 0;
            for (JsonObject r : st.list("tutorchoice")) {
                if (!str(r, "studentId").equals(str(c.user, "studentId"))) continue;
                n++;
                if (str(r, "teacherId").equals(str(c.q, "teacherId"))) obj.addProperty("message", "已选择该指导老师");
            }
            if (!obj.has("message")) {
                JsonObject b = c.q.deepCopy();
                b.addProperty("agreeFlag", 0);
                b.addProperty("sequence", n + 1);
                obj = api.upsert(c, "tutorchoice", b);
            }
            o.addProperty("status", 200);
            o.add("obj", obj);
            return o;
        });
        // the student's own choices; the tutor's students who chose him
        h.put("tutorchoice/listQueryByStudentId", c -> page(pick(st, "tutorchoice", "studentId", str(c.user, "studentId")), c.q, "rows"));
        h.put("tutorchoice/listQueryStudent", c -> page(pick(st, "tutorchoice", "teacherId", str(c.user, "teacherId")), c.q, "rows"));
        h.put("tutorchoice/refuse", c -> {
            JsonObject r = api.find("tutorchoice", "id", str(c.q, "id"));
            if (r == null) return fail("记录不存在");
            r.addProperty("status", 1);
            r.addProperty("agreeFlag", 2);
            return ok(r);
        });
        h.put("transfercheckin/studentIsCheckout", c -> ok(new JsonPrimitive(0)));
        // entries waiting for the director's confirmation; confirming completes the pending one (transferId)
        h.put("transfercheckin/listPageBySection", c -> {
            c.q.addProperty("status", 0);
            return page(api.visible(c, "transfercheckin"), c.q, "rows");
        });
        h.put("transfercheckin/create", c -> {
            JsonObject r = api.find("transfercheckin", "id", str(c.q, "transferId"));
            if (r == null) return fail("记录不存在");
            Api.merge(r, c.q);
            r.addProperty("status", 1);
            return ok(r);
        });
        // an exit request carries its apply time; the student's rotation in that section names it (checkoutId)
        // and follows its state (outStatus 11 pending, 1 refused, 2 agreed)
        h.put("transfercheckout/startMobileProcess", c -> {
            JsonObject b = c.q.deepCopy();
            b.addProperty("applyTime", Store.now());
            JsonObject r = api.upsert(c, "transfercheckout", b);
            for (JsonObject t : pick(st, "transferschedule", "staffId", str(c.user, "id")))
                if (str(t, "sectionId").equals(str(r, "sectionId"))) {
                    t.addProperty("checkoutId", str(r, "id"));
                    t.addProperty("outStatus", 11);
                }
            return ok(r);
        });
        h.put("transfercheckout/approvalProcess", c -> {
            Object out = api.approve(c, "transfercheckout");
            JsonObject r = api.find("transfercheckout", "processInstanceId", str(c.q, "processInstanceId"));
            if (r != null) for (JsonObject t : pick(st, "transferschedule", "checkoutId", str(r, "id"))) t.add("outStatus", r.get("status"));
            return out;
        });

        // 学员查询's state (在培 0, 已结业 1, 终止 2, 离职 5, 离职（待结业） 6) is the student's trainStatus;
        // the pickers' "notCkout" (not yet out) asks for no state
        h.put("student/getStandardStudentListByPage", c -> {
            if (has(c.q, "status") && !str(c.q, "status").equals("notCkout")) c.q.add("trainStatus", c.q.remove("status"));
            return api.generic(c);
        });
        // students in no group yet (a group keeps its students as member [{studentId}])
        h.put("studentgroup/getNoGroupStudent", c -> {
            Set<String> grouped = new HashSet<>();
            for (JsonObject g : st.list("studentgroup"))
                if (g.has("member")) for (JsonElement m : g.getAsJsonArray("member")) grouped.add(str(m.getAsJsonObject(), "studentId"));
            List<JsonObject> l = api.visible(c, "student");
            l.removeIf(s -> grouped.contains(str(s, "studentId")));
            return page(l, c.q, "rows");
        });

        // ---------------------------------------------------------------- attendance, progress, messages, statistics
        h.put("attendancerecord/getAttendanceRecord", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : st.list("attendancerecord"))
                if (str(r, "userId").equals(str(c.user, "id")) && str(r, "checkDate").startsWith(str(c.q, "checkDate"))) l.add(r);
            // the day's punches in the order they were made: sign-in first, the latest sign-out last
            l.sort(Comparator.comparing(r -> str(r, "attendanceDate")));
            JsonObject o = raw(true, "");
            o.addProperty("date", Store.now());
            o.add("data", arr(l));
            return o;
        });
        h.put("attendancerecord/checkLastRecord", c -> {
            for (JsonObject r : st.list("attendancerecord"))
                if (str(r, "userId").equals(str(c.user, "id"))) {
                    JsonObject d = new JsonObject();
                    d.addProperty("checkDate", str(r, "checkDate"));
                    return ok(d);
                }
            return ok(new JsonObject());
        });
        // the shift's attendance config: its point (latitude, longitude) and workRange in metres
        h.put("attendconfig/selectByShiftId", c -> ok(api.find("scheduleshift", "id", str(c.q, "shiftId"))));
        // a punch: the shift's point and range, 迟到 / 早退 from the shift's times; a late, early or outside punch
        // is stored as the start of an approval process
        h.put("attendancerecord/create", c -> {
            JsonObject b = c.q.deepCopy(), shift = api.find("scheduleshift", "id", str(c.q, "shiftId"));
            String time = str(b, "attendanceDate").length() >= 16 ? str(b, "attendanceDate").substring(11, 16) : "";
            boolean signIn = true;
            for (JsonObject r : st.list("attendancerecord"))
                if (str(r, "userId").equals(str(c.user, "id")) && str(r, "checkDate").equals(str(b, "checkDate")) && !str(r, "id").equals(str(b, "id"))) signIn = false;
            int status = shift == null ? 1 : signIn ? (time.compareTo(str(shift, "startTime")) > 0 ? 2 : 1) : (time.compareTo(str(shift, "endTime")) < 0 ? 3 : 1);
            JsonObject d = st.byId("d_AttendStatus_" + status);
            b.addProperty("attendStatus", str(d, "id"));
            b.addProperty("attendStatusName", str(d, "name"));
            b.addProperty("attendStatusCode", str(d, "code"));
            if (shift != null) {
                b.add("configLatitude", shift.get("latitude"));
                b.add("configLongitude", shift.get("longitude"));
                b.addProperty("validRange", str(shift, "workRange"));
            }
            if (status != 1 || str(b, "outSideFlag").equals("true")) c.act = "startMobileProcess";
            return ok(api.upsert(c, "attendancerecord", b));
        });
        // the punches waiting for (or through) approval
        h.put("attendancerecord/listProcessByPage", c -> {
            List<JsonObject> l = api.visible(c, "attendancerecord");
            l.removeIf(r -> !has(r, "processInstanceId"));
            return page(l, c.q, "rows");
        });
        // the approver may correct the punch's status: its name follows
        h.put("attendancerecord/approvalProcess", c -> {
            Object out = api.approve(c, "attendancerecord");
            JsonObject r = api.find("attendancerecord", "processInstanceId", str(c.q, "processInstanceId")), d = st.byId(str(c.q, "attendStatus"));
            if (r != null && d != null) {
                r.addProperty("attendStatusName", str(d, "name"));
                r.addProperty("attendStatusCode", str(d, "code"));
            }
            return out;
        });
        // workload lists: rows whose shown date (the list's column) lies in the asked range, the end sent as yyyy年MM月dd日;
        // a case record comes with its admission's number and its patient's name and gender
        for (String[] w : new String[][]{{"workloadlist", "workDate"}, {"workloadteaching", "startDate"}, {"workloadreading", "created"},
                {"inpatientcase", "writeDate"}, {"workloadmanagement", "startDate"}})
            for (String a : new String[]{"getListAuthQueryByPage", "listProcessByPage"})
                h.put(w[0] + "/" + a, c -> {
                    String from = str(c.q, "startDate"), to = str(c.q, "endDate").replaceAll("\\D+", "-").replaceAll("-$", "");
                    c.q.remove("startDate");
                    c.q.remove("endDate");
                    List<JsonObject> l = new ArrayList<>();
                    for (JsonObject r : api.visible(c, w[0])) {
                        String d = str(r, w[1]).substring(0, Math.min(10, str(r, w[1]).length()));
                        if (!from.isEmpty() && d.compareTo(from) < 0 || !to.isEmpty() && d.compareTo(to) > 0) continue;
                        JsonObject adm = api.find("admissions", "id", str(r, "admId"));
                        if (adm != null) {
                            r = r.deepCopy();
                            r.addProperty("admNo", str(adm.getAsJsonObject("admissions"), "admNo"));
                            r.addProperty("admName", str(adm.getAsJsonObject("patients"), "name"));
                            r.addProperty("genderName", str(adm.getAsJsonObject("patients"), "genderName"));
                        }
                        l.add(r);
                    }
                    return page(l, c.q, "rows");
                });
        h.put("workloadprocess/getByScoreByStudentId", c -> {
            JsonObject d = new JsonObject();
            d.addProperty("need", 20);
            d.addProperty("done", count(api, c, "workloadlist"));
            return ok(d);
        });
        // the six progress items, in the list form the progress screen reads (its first row)
        h.put("workloadprocess/getByStudentAndSectionId", c -> {
            JsonObject d = new JsonObject();
            for (String k : new String[]{"courese", "workloadcommunication", "workloadlist", "workloadmanagement", "workloadreading", "workloadteaching"}) {
                JsonObject p = new JsonObject();
                p.addProperty("need", 10);
                p.addProperty("done", count(api, c, k.equals("courese") ? "studentcourse" : k));
                d.add(k, p);
            }
            return page(List.of(d), c.q, "rows");
        });
        h.put("message/getMyMessage", c -> {
            JsonObject d = new JsonObject();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : st.list("message"))
                if (str(m, "receiverIds").isEmpty() || Arrays.asList(str(m, "receiverIds").split(",")).contains(str(c.user, "id"))) mine.add(m);
            // each category's id and how many of its messages the caller has not read
            for (String[] k : new String[][]{{"sysInfo", "info", "系统消息"}, {"sysNotify", "notify", "通知"}}) {
                JsonObject n = new JsonObject();
                n.addProperty("categoryId", k[1]);
                n.addProperty("name", k[2]);
                n.addProperty("total", (int) mine.stream().filter(m -> category(m).equals(k[1]) && !read(m, c)).count());
                d.add(k[0], n);
            }
            d.add("userMessage", new JsonArray());
            return ok(d);
        });
        h.put("message/getOneTypeMessages", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : st.list("message")) {
                if (!str(m, "receiverIds").isEmpty() && !Arrays.asList(str(m, "receiverIds").split(",")).contains(str(c.user, "id"))) continue;
                if (has(c.q, "categoryId") && !str(c.q, "categoryId").equals("null") && !category(m).equals(str(c.q, "categoryId"))) continue;
                JsonObject r = m.deepCopy();
                r.addProperty("messageId", str(m, "id"));
                r.addProperty("status", read(m, c) ? 1 : 0);
                l.add(r);
            }
            return page(l, c.q, "rows");
        });
        h.put("messageList/updateByMessageId", c -> {
            JsonObject m = api.find("message", "id", str(c.q, "messageId"));
            if (m == null) return fail("消息不存在");
            if (!m.has("readBy")) m.add("readBy", new JsonArray());
            if (!read(m, c)) m.getAsJsonArray("readBy").add(str(c.user, "id"));
            return ok(null);
        });
        // a plan's sections become its arrangement rows (superviseplanlist)
        h.put("superviseplan/create", c -> {
            JsonObject body = c.q.deepCopy();
            JsonElement items = body.remove("planList");
            JsonObject plan = api.upsert(c, "superviseplan", body);
            if (items != null && items.isJsonArray()) for (JsonElement e : items.getAsJsonArray()) {
                JsonObject i = e.getAsJsonObject().deepCopy(), v = api.find("teachvolume", "id", str(i, "indexId"));
                i.addProperty("planId", str(plan, "id"));
                i.addProperty("name", str(plan, "name"));
                i.addProperty("typeId", str(plan, "typeId"));
                i.addProperty("typeName", str(plan, "typeName"));
                if (v != null) i.addProperty("indexName", str(v, "indexName"));
                api.upsert(c, "superviseplanlist", i);
            }
            return ok(null);
        });
        // publish / arrange answer {status: 0, data: {success: true}}
        java.util.function.Function<Api.Ctx, Object> superviseUpdate = c -> {
            JsonObject r = api.find(c.mod, "id", str(c.q, "id")), o;
            if (r == null) {
                o = raw(false, "记录不存在");
                o.addProperty("status", 1);
                return o;
            }
            Api.merge(r, c.q);
            if (c.mod.equals("superviseplan")) r.addProperty("status", 1);
            JsonObject d = new JsonObject();
            d.addProperty("success", true);
            o = raw(true, "操作成功");
            o.addProperty("status", 0);
            o.add("data", d);
            return o;
        };
        h.put("superviseplan/update", superviseUpdate);
        h.put("superviseplanlist/update", superviseUpdate);
        h.put("leadingcockpit/getTrainingTotal", c -> {
            JsonObject o = raw(true, "");
            o.addProperty("data", st.list("student").size());
            return o;
        });
        // trainees in training per month of a year: students with a rotation spanning the month
        h.put("leadingcockpit/getTraineesNum", c -> {
            String year = Api.norm(str(c.q, "year"));
            Set<String> all = new HashSet<>();
            List<JsonObject> items = new ArrayList<>();
            for (int m = 1; m <= 12; m++) {
                Set<String> in = trainees(st, String.format("%s-%02d", year, m));
                all.addAll(in);
                JsonObject i = new JsonObject();
                i.addProperty("name", m + "月");
                i.addProperty("total", in.size());
                i.addProperty("value", String.valueOf(in.size()));
                items.add(i);
            }
            JsonObject d = new JsonObject();
            d.addProperty("total", all.size());
            d.add("data", arr(items));
            return ok(d);
        });
        // one month's trainees by identity (the student's sourceId)
        h.put("leadingcockpit/getTraineesMonthNum", c -> {
            Set<String> in = trainees(st, str(c.q, "month"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject k : st.list("studentidentity")) {
                int n = 0;
                for (JsonObject s : st.list("student"))
                    if (in.contains(str(s, "studentId")) && str(s, "sourceId").equals(str(k, "id"))) n++;
                JsonObject r = new JsonObject();
                r.addProperty("name", str(k, "name"));
                r.addProperty("total", n);
                rows.add(r);
            }
            return page(rows, c.q, "rows");
        });
        // leaves of a year counted by section, most first
        h.put("trainsignupreport/getDeptLeaveListNumber", c -> {
            Map<String, Integer> by = new TreeMap<>();
            for (JsonObject l : st.list("leaverecord"))
                if (str(l, "startDate").startsWith(Api.norm(str(c.q, "startYear")))) {
                    JsonObject s = api.find("student", "studentId", str(l, "studentId"));
                    by.merge(has(l, "sectionName") ? str(l, "sectionName") : str(s, "sectionName"), 1, Integer::sum);
                }
            List<JsonObject> rows = new ArrayList<>();
            by.forEach((k, v) -> {
                JsonObject r = new JsonObject();
                r.addProperty("name", k);
                r.addProperty("value", String.valueOf(v));
                r.addProperty("total", v);
                rows.add(r);
            });
            rows.sort((a, b) -> b.get("total").getAsInt() - a.get("total").getAsInt());
            return page(rows, c.q, "rows");
        });
        // dashboard: the student's tutors (entity Tutor: status = active) and the section's students by year
        h.put("tutorschedule/getStudentTutorListByPage", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : st.users) {
                if (!u.getAsJsonArray("roles").contains(new JsonPrimitive("r3"))) continue;
                JsonObject t = api.find("teacher", "staffId", str(u, "id")).deepCopy();
                t.addProperty("status", true);
                t.addProperty("studentId", str(c.user, "studentId"));
                t.addProperty("studentName", str(c.user, "name"));
                rows.add(t);
            }
            return page(rows, c.q, "rows");
        });
        h.put("transfercheckin/listInPageBySection", c -> {
            Map<String, Integer> by = new TreeMap<>();
            for (JsonObject s : st.list("student"))
                if (str(s, "sectionId").equals(str(c.user, "sectionId"))) by.merge(str(s, "startYear"), 1, Integer::sum);
            List<JsonObject> rows = new ArrayList<>();
            by.forEach((y, n) -> {
                JsonObject r = new JsonObject();
                r.addProperty("year", y);
                r.addProperty("total", n);
                rows.add(r);
            });
            return page(rows, c.q, "rows");
        });
        // turn schedule (entity Turn) is read from "list", not "rows"
        h.put("transferschedule/listStudentTransferScheduleByPage", c -> page(api.visible(c, "transferschedule"), c.q, "list"));
        // rotation adjustments to approve (ResultData<Review>) are read from "list"
        h.put("transferadjust/listProcessByPage", c -> page(api.visible(c, "transferadjust"), c.q, "list"));
        // sections to choose for an adjustment (ResultData<RoomData>): the page sits in data
        h.put("transferschedule/listTransferAuthQueryByPage", c -> ok(page(api.visible(c, "transferschedule"), c.q, "list")));

        // ---------------------------------------------------------------- section-exit skill scoring (J71), skill exams (J72)
        // a plan's students: their assessment records, each naming itself as the record to update (checkId)
        h.put("checkoutsection/listQueryAll", c -> page(copiesWith(api.visible(c, "checkoutsection"), "checkId", "id"), c.q, "rows"));
        // the student's plans: 已考核 (checkFlag true) once the student's record of the plan has its theory score
        h.put("checkoutsectionplan/getStudentPlanListByPage", c -> {
            boolean done = str(c.q, "checkFlag").equals("true");
            c.q.remove("checkFlag");
            List<JsonObject> l = api.visible(c, "checkoutsectionplan");
            l.removeIf(p -> {
                boolean checked = false;
                for (JsonObject s : pick(st, "checkoutsection", "planId", str(p, "id")))
                    checked |= str(s, "studentId").equals(str(c.user, "studentId")) && has(s, "theoryScore");
                return checked != done;
            });
            return page(l, c.q, "rows");
        });
        // the examiner's skill score and total; the record is found by id, else by the student's stay in the section
        h.put("checkoutsection/createOrUpdate", c -> {
            JsonObject r = api.find("checkoutsection", "id", str(c.q, "id"));
            if (r == null) for (JsonObject x : st.list("checkoutsection"))
                if (str(x, "sectionStudentId").equals(str(c.q, "sectionStudentId")) && str(x, "studentId").equals(str(c.q, "studentId"))) r = x;
            if (r == null) r = api.upsert(c, "checkoutsection", c.q);
            else Api.merge(r, c.q);
            r.addProperty("userName", str(c.user, "name"));
            JsonObject o = raw(true, "操作成功");
            o.add("reasons", ok(r));
            return o;
        });
        // item scores of one assessment: one row per (checkId, itemId), replaced when scored again
        h.put("checkoutsectionstudent/saveSkillVolumeList", c -> {
            for (JsonElement e : c.body.isJsonArray() ? c.body.getAsJsonArray() : new JsonArray())
                itemScore(st, "checkoutsectionstudent", "checkId", e.getAsJsonObject());
            return ok(null);
        });
        // a student's skill exams: the exam joined with the student's record of it
        h.put("skillexaminfo/getListAuthQueryByPage", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rec : st.list("skillexamrecord")) {
                JsonObject exam = api.find("skillExam", "id", str(rec, "examId"));
                if (exam == null || !str(rec, "studentId").equals(str(c.user, "studentId"))) continue;
                JsonObject o = exam.deepCopy();
                o.addProperty("examName", str(exam, "name"));
                o.addProperty("recordId", str(rec, "id"));
                o.add("score", rec.get("score"));
                rows.add(o);
            }
            return page(rows, c.q, "rows");
        });
        // the volume's items, each with the score this record got for it
        h.put("skillexamscore/getVolumeItemData", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : pick(st, "skillvolumeitem", "volumeId", str(c.q, "volumeId"))) {
                JsonObject o = item.deepCopy();
                for (JsonObject s : pick(st, "skillexamscore", "recordId", str(c.q, "recordId")))
                    if (str(s, "itemId").equals(str(item, "id"))) o.add("score", s.get("score"));
                rows.add(o);
            }
            rows.sort(Comparator.comparingInt(r -> Api.num(r, "sequence", 0)));
            return page(rows, c.q, "rows");
        });
        // the total of one student's exam record (the app sends the record id as studentId)
        h.put("skillexamrecord/update", c -> {
            for (JsonObject r : st.list("skillexamrecord"))
                if (str(r, "examId").equals(str(c.q, "examId")) && (str(r, "id").equals(str(c.q, "studentId")) || str(r, "studentId").equals(str(c.q, "studentId")))) {
                    r.add("score", c.q.get("score"));
                    r.addProperty("teacherName", str(c.user, "name"));
                    return ok(null);
                }
            return fail("记录不存在");
        });
        h.put("skillexamscore/batchUpdateScore", c -> {
            for (JsonElement e : c.body.isJsonArray() ? c.body.getAsJsonArray() : new JsonArray())
                itemScore(st, "skillexamscore", "recordId", e.getAsJsonObject());
            // data is an object (ResultData<JsonObject>): the record with the sum of its item scores
            JsonObject d = new JsonObject();
            String rid = c.body.isJsonArray() && c.body.getAsJsonArray().size() > 0 ? str(c.body.getAsJsonArray().get(0).getAsJsonObject(), "recordId") : "";
            double sum = 0;
            for (JsonObject s : pick(st, "skillexamscore", "recordId", rid)) if (has(s, "score")) sum += s.get("score").getAsDouble();
            d.addProperty("recordId", rid);
            d.addProperty("score", sum);
            return ok(d);
        });
    }

    /** the sum of a saved answer's item values */
    static double sum(JsonObject r) {
        double n = 0;
        if (r != null) for (JsonElement d : r.getAsJsonArray("detailList")) if (has(d.getAsJsonObject(), "indexValue")) n += d.getAsJsonObject().get("indexValue").getAsDouble();
        return n;
    }

    static void itemScore(Store st, String coll, String key, JsonObject in) {
        for (JsonObject r : st.list(coll))
            if (str(r, key).equals(str(in, key)) && str(r, "itemId").equals(str(in, "itemId"))) {
                Api.merge(r, in);
                return;
            }
        JsonObject r = in.deepCopy();
        r.addProperty("id", st.newId(coll.substring(0, 4)));
        r.addProperty("created", Store.now());
        st.list(coll).add(r);
    }

    // ------------------------------------------------------------------ helpers

    static String session(Store st, JsonObject u, String roleId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(token, new String[]{str(u, "id"), roleId});
        return token;
    }

    static JsonObject loginData(Api api, JsonObject u, String roleId, String token) {
        JsonObject role = api.role(roleId), d = raw(true, "登录成功");
        d.addProperty("data", token);
        d.addProperty("id", str(u, "id"));
        d.addProperty("username", str(u, "username"));
        d.addProperty("staffId", str(u, "id"));
        d.addProperty("staffName", str(u, "name"));
        d.addProperty("studentId", str(u, "studentId"));
        d.addProperty("teacherId", str(u, "teacherId"));
        d.addProperty("sectionId", str(u, "sectionId"));
        d.addProperty("hospitalId", str(u, "hospitalId"));
        d.addProperty("roleId", roleId);
        d.addProperty("roleCode", str(role, "code"));
        d.addProperty("roleName", str(role, "name"));
        d.addProperty("code", str(role, "code"));
        d.addProperty("studentTypeCode", str(role, "code").startsWith("StudentType") ? str(role, "code") : "");
        d.add("currentRole", role);
        d.add("role", roles(api, u));
        for (String k : new String[]{"enabled", "accountNonExpired", "accountNonLocked", "credentialsNonExpired"}) d.addProperty(k, true);
        return d;
    }

    static JsonArray roles(Api api, JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonElement r : u.getAsJsonArray("roles")) a.add(api.role(r.getAsString()));
        return a;
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonObject> functions(Store st, Api.Ctx c) {
        List<JsonObject> l = new ArrayList<>();
        int seq = 0;
        for (JsonObject f : objs(st.seed.getAsJsonArray("functions"))) {
            if (!f.getAsJsonArray("roles").contains(new JsonPrimitive(str(c.role, "code")))) continue;
            JsonObject m = f.deepCopy();
            m.remove("roles");
            m.addProperty("functionId", str(f, "id"));
            m.addProperty("text", str(f, "name"));
            m.addProperty("roleId", str(c.role, "id"));
            m.addProperty("sequence", seq++);
            m.addProperty("status", 1);
            if (!m.has("url")) m.addProperty("url", "");
            l.add(m);
        }
        return l;
    }

    static List<JsonObject> pick(Store st, String coll, String field, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : st.list(coll)) if (str(r, field).equals(value)) l.add(r);
        return l;
    }

    static JsonArray dict(Store st, String code) {
        JsonElement e = st.seed.getAsJsonObject("dictionary").get(code);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    static String config(Store st, String code) {
        JsonObject cfg = st.seed.getAsJsonObject("config");
        return cfg.has(code) && cfg.get(code).isJsonPrimitive() ? cfg.get(code).getAsString() : "0";
    }

    static JsonObject byMobile(Store st, String mobile) {
        for (JsonObject u : st.users) if (str(u, "mobile").equals(mobile)) return u;
        return null;
    }

    static boolean code(Store st, JsonObject q) {
        String want = st.smsCodes.get(str(q, "mobile"));
        if (want == null || !want.equals(str(q, "validateCode"))) return false;
        st.smsCodes.remove(str(q, "mobile"));
        return true;
    }

    /** marks a completed answer sheet from the answers saved for it (the app saves them after "completed") */
    static void mark(Api api, Api.Ctx c, JsonObject a) {
        Store st = api.store;
        double score = 0;
        for (JsonObject q : st.list("examvolumequestion")) {
            if (!str(q, "volumeId").equals(str(a, "volumeId"))) continue;
            JsonObject res = result(st, c, str(q, "volumeId"), str(q, "questionId"));
            if (res == null) continue;
            JsonObject eq = q.getAsJsonObject("examQuestion");
            boolean right;
            if (str(eq, "typeCode").equals("radio") || str(eq, "typeCode").equals("checkbox")) {
                Set<String> want = new TreeSet<>(), got = new TreeSet<>(Arrays.asList(str(res, "optionId").split(",")));
                for (JsonElement o : q.getAsJsonArray("examOptions"))
                    if (str(o.getAsJsonObject(), "answer").equals("true")) want.add(str(o.getAsJsonObject(), "id"));
                right = want.equals(got);
            } else {
                right = str(res, "answerText").trim().equals(str(eq, "refAnswer"));
            }
            if (right) score += q.get("score").getAsDouble();
        }
        JsonObject plan = api.find("examplan", "id", str(a, "examId"));
        a.addProperty("score", score);
        a.addProperty("qualifiedFlag", score >= Api.num(plan, "scoreLine", 60));
        // a section-exit plan's theory exam: the score reaches the student's section-exit record
        for (JsonObject s : pick(st, "checkoutsection", "planId", str(a, "examId")))
            if (str(s, "studentId").equals(str(c.user, "studentId"))) s.addProperty("theoryScore", score);
    }

    static boolean read(JsonObject m, Api.Ctx c) {
        return m.has("readBy") && m.getAsJsonArray("readBy").contains(new JsonPrimitive(str(c.user, "id")));
    }

    /** a message's category (info 系统消息, notify 通知); the notices staff send (message/create) carry none and are 通知 */
    static String category(JsonObject m) {
        return has(m, "categoryId") ? str(m, "categoryId") : "notify";
    }

    static JsonObject answerSheet(Store st, Api.Ctx c, String examId) {
        for (JsonObject a : st.list("examanswer"))
            if (str(a, "examId").equals(examId) && str(a, "staffId").equals(str(c.user, "id"))) return a;
        return null;
    }

    static JsonObject result(Store st, Api.Ctx c, String volumeId, String questionId) {
        for (JsonObject r : st.list("examanswerresult"))
            if (str(r, "volumeId").equals(volumeId) && str(r, "questionId").equals(questionId)
                    && str(r, "staffId").equals(str(c.user, "id"))) return r;
        return null;
    }

    /** records of the student the body names (the app sends the student's staff id as studentId), else the caller's */
    static int count(Api api, Api.Ctx c, String coll) {
        int n = 0;
        String who = has(c.q, "studentId") ? str(c.q, "studentId") : str(c.user, "id");
        for (JsonObject r : api.store.list(coll))
            if (str(r, "userId").equals(who) || str(r, "studentId").equals(who)) n++;
        return n;
    }

    /** CheckInEduDetail {activity, activityMember, checkinFlag, checkoutFlag, msg}; create=true signs in, then out */
    /** the caller's record of a collection whose [field] is [value] */
    static JsonObject myRow(Api api, Api.Ctx c, String coll, String field, String value) {
        for (JsonObject r : api.store.list(coll))
            if (str(r, field).equals(value) && str(r, "userId").equals(str(c.user, "id"))) return r;
        return null;
    }

    /** stores a member of an activity, named after the student record its staffId names */
    static void join(Api api, JsonObject m) {
        JsonObject p = api.find("student", "staffId", str(m, "staffId"));
        m.addProperty("id", api.store.newId("mem"));
        for (String k : new String[]{"studentName", "serialNo", "sectionName"}) if (p != null && has(p, k)) m.add(k, p.get(k));
        api.store.list("activitymember").add(m);
    }

    /** stores a teacher of an activity, named after the teacher record its teacherId (a staff id) names */
    static void teach(Api api, JsonObject r) {
        r.addProperty("id", api.store.newId("atch"));
        r.addProperty("teacherName", str(api.find("teacher", "staffId", str(r, "teacherId")), "name"));
        api.store.list("activityteachers").add(r);
    }

    static JsonObject checkIn(Api api, Api.Ctx c, boolean create) {
        String aid = str(c.q, "activityId");
        JsonObject act = api.find("teachactivity", "id", aid), mem = null;
        for (JsonObject m : api.store.list("activitymember"))
            if (str(m, "activityId").equals(aid) && str(m, "staffId").equals(str(c.user, "id"))) mem = m;
        String msg = "";
        if (create) {
            if (mem == null) {
                mem = new JsonObject();
                mem.addProperty("id", api.store.newId("mem"));
                mem.addProperty("activityId", aid);
                mem.addProperty("staffId", str(c.user, "id"));
                mem.addProperty("studentName", str(c.user, "name"));
                mem.addProperty("serialNo", str(c.user, "serialNo"));
                mem.addProperty("sectionName", str(c.user, "sectionName"));
                mem.addProperty("subject", str(act, "subject"));
                mem.addProperty("memberType", Api.num(c.q, "type", 1));
                mem.addProperty("type", Api.num(c.q, "type", 1));
                mem.addProperty("checkTime", Store.now());
                api.store.list("activitymember").add(mem);
                msg = "签到成功";
            } else if (!has(mem, "checkTime")) {
                // a participant named by the teacher signs in on his member row
                mem.addProperty("checkTime", Store.now());
                msg = "签到成功";
            } else {
                mem.addProperty("outTime", Store.now());
                msg = "签退成功";
            }
        }
        JsonObject d = new JsonObject();
        d.add("activity", act == null ? JsonNull.INSTANCE : act);
        d.add("activityMember", mem == null ? JsonNull.INSTANCE : mem);
        // the flags say which step is still open: sign in first, then sign out
        d.addProperty("checkinFlag", mem == null || !has(mem, "checkTime"));
        d.addProperty("checkoutFlag", mem != null && has(mem, "checkTime") && !has(mem, "outTime"));
        if (!create && mem != null && has(mem, "outTime")) msg = "您已签到并签退";
        d.addProperty("msg", msg);
        return d;
    }

    /** multipart/form-data: every file part is stored under upload/{id}/{filename} */
    static Object upload(Store st, Api.Ctx c) {
        String ct = c.req.header("content-type");
        if (ct == null || !ct.contains("boundary=")) return raw(false, "没有文件");
        String b = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = c.req.body, delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        String path = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int fi = head.indexOf("filename=\"");
            if (fi >= 0) {
                String name = head.substring(fi + 10, head.indexOf('"', fi + 10));
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                path = "upload/" + st.newId("f") + "/" + name;
                st.files.put(path, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            pos = next;
        }
        if (path == null) return raw(false, "没有文件");
        JsonObject o = raw(true, "上传成功");
        o.addProperty("path", path);
        o.addProperty("data", path);
        return o;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
