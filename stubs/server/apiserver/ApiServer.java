// Stand-in for the tracking service's HTTP API server: answers the app's JSON posts to "Controller/Action" from the in-memory State.
package apiserver;

import apiserver.State.Alarm;
import apiserver.State.Device;
import apiserver.State.Group;
import apiserver.State.Point;
import apiserver.State.Share;
import apiserver.State.Trip;
import apiserver.State.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static apiserver.State.BAD_TIME;
import static apiserver.State.fmt;
import static apiserver.State.num;
import static apiserver.State.parse;
import static apiserver.State.toMap;

public class ApiServer {
    // State codes (server-api.md section 3); the ones the app does not name are this server's choice.
    static final int OK = 0, NO_DATA = 100, BAD_REQUEST = 10, NO_ACCOUNT = 1000, NAME_TAKEN = 1001, WRONG_PASSWORD = 1004,
            NO_DEVICE = 1102, CANNOT_ADD = 1103, NO_FENCE = 1300, NO_REQUEST = 1500, EMAIL_REJECTED = 3800, NOT_BOUND = 4000;
    private static final Gson GSON = new Gson();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String MAP_TYPE = "baidu";

    private final HttpServer http;
    private final State st;
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();

    private ApiServer(int port) throws IOException {
        st = new State();
        routes.put("User/Login", this::login);
        routes.put("User/Register", this::register);
        routes.put("User/ChangePassword", this::changePassword);
        routes.put("User/UserInfo", this::userInfo);
        routes.put("User/EditUserInfo", this::editUserInfo);
        routes.put("User/FindPassword", this::findPassword);
        routes.put("User/SubUsers", this::subUsers);
        routes.put("CarInfo/ServiceProvider", this::serviceProvider);
        routes.put("Device/DeviceListForMap", this::deviceListForMap);
        routes.put("Device/DeviceListForGroup", this::deviceListForGroup);
        routes.put("Device/SimpleListDevice", this::simpleListDevice);
        routes.put("Device/AddDevice", this::addDevice);
        routes.put("Device/ChangeDevice", this::changeDevice);
        routes.put("Device/RemoveSelfDevice", this::removeDevice);
        routes.put("Device/GetDeviceInfo", this::getDeviceInfo);
        routes.put("Device/EditDevice", this::editDevice);
        routes.put("Location/Tracking", this::tracking);
        routes.put("Location/Address", this::address);
        routes.put("Location/History", this::history);
        routes.put("Geofence/GeofenceList", this::geofenceList);
        routes.put("Geofence/CreateGeofence", q -> saveGeofence(q, true));
        routes.put("Geofence/EditGeofence", q -> saveGeofence(q, false));
        routes.put("Geofence/DeleteGeofence", this::deleteGeofence);
        routes.put("Geofence/ChangeFenceStatus", this::changeFenceStatus);
        routes.put("ExceptionMessage/ExceptionType", this::exceptionType);
        routes.put("ExceptionMessage/ExcdeptionListWhitoutCode", this::alarmList);
        routes.put("Push/GetPushSetting", this::getPushSetting);
        routes.put("Push/SavePushSetting", this::savePushSetting);
        routes.put("Obd/ObdTravelList", this::travelList);
        routes.put("Obd/SingleTravel", this::singleTravel);
        routes.put("AuthShare/Process", this::process);
        routes.put("ThirdParty/UnBindThirdParty", this::unbindThirdParty);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:PORT/", to which the app appends "Controller/Action". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("API server at " + s.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Function<JsonObject, JsonObject> handler = routes.get(path);
        int code = 200;
        byte[] out;
        try {
            if (handler == null) {
                code = 404;
                out = ("no action " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement q = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                JsonObject reply;
                synchronized (st) {
                    reply = handler.apply(q.isJsonObject() ? q.getAsJsonObject() : new JsonObject());
                }
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", (code == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- JSON helpers

    /** Adds key/value pairs to j; null values are written as "". */
    private static JsonObject put(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] == null ? new JsonPrimitive("") : GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    private static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject reply(int state, Object... kv) {
        JsonObject j = new JsonObject();
        j.addProperty("State", state);
        return put(j, kv);
    }

    private static String s(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int n(JsonObject q, String key, int def) {
        try {
            return q.get(key).getAsInt();
        } catch (RuntimeException e) {
            return def;
        }
    }

    private boolean emailFree(String email, User self) {
        return EMAIL.matcher(email).matches() && st.seed.Users.stream().noneMatch(u -> u != self && u.Email.equalsIgnoreCase(email));
    }

    private static boolean matches(Device d, String keyword) {
        String k = keyword.trim().toLowerCase();
        return k.isEmpty() || d.Name.toLowerCase().contains(k) || d.Serial.contains(k) || d.CarNo.toLowerCase().contains(k);
    }

    // ---- accounts

    private JsonObject userItem(User u, String token) {
        return o("UserId", u.Id, "UserType", u.UserType, "DeviceCount", st.devicesOf(u.Id).size(), "ThirdType", u.ThirdType,
                "Avatar", u.Avatar, "Username", u.Username, "LoginName", u.LoginName, "Email", u.Email, "Timezone", u.Timezone,
                "CellPhone", u.CellPhone, "Token", token, "CodeUrl", st.seed.CodeUrl, "ThirdID", u.ThirdID);
    }

    private JsonObject login(JsonObject q) {
        String name = s(q, "Name").trim(), pass = s(q, "Pass");
        User u = st.userByLogin(name);
        if (u != null) {
            return u.Password.equals(pass) ? reply(OK, "LoginType", 0, "AccessToken", u.Token, "Item", userItem(u, u.Token)) : reply(WRONG_PASSWORD);
        }
        Device d = st.deviceBySerial(name);
        if (d == null) return reply(NO_ACCOUNT);
        if (!d.Password.equals(pass)) return reply(WRONG_PASSWORD);
        return reply(OK, "LoginType", 1, "AccessToken", d.Token,
                "Item", o("DeviceId", d.Id, "DeviceName", d.Name, "LoginName", d.Serial, "Timezone", st.seed.Timezone));
    }

    private JsonObject register(JsonObject q) {
        String login = s(q, "LoginName").trim(), email = s(q, "Email").trim();
        if (st.userByLogin(login) != null || st.deviceBySerial(login) != null) return reply(NAME_TAKEN);
        if (!emailFree(email, null)) return reply(EMAIL_REJECTED);
        Device d = st.deviceBySerial(s(q, "Serialnumber").trim());
        if (d == null || d.UserId != 0) return reply(NO_DEVICE);
        User u = st.addUser(login, s(q, "Username").trim(), s(q, "Password"), email);
        d.UserId = u.Id;
        d.GroupId = 0;
        return reply(OK, "UserId", u.Id, "AccessToken", u.Token, "Message", "Registered", "User", userItem(u, u.Token));
    }

    private JsonObject changePassword(JsonObject q) {
        int id = n(q, "Id", -1);
        String old = s(q, "OldPass"), pass = s(q, "NewPass");
        if (n(q, "LoginType", -1) == 1) {
            Device d = st.device(id);
            if (d == null) return reply(NO_DEVICE);
            if (!d.Password.equals(old)) return reply(WRONG_PASSWORD);
            d.Password = pass;
        } else {
            User u = st.user(id);
            if (u == null) return reply(NO_ACCOUNT);
            if (!u.Password.equals(old)) return reply(WRONG_PASSWORD);
            u.Password = pass;
        }
        return reply(OK);
    }

    private JsonObject userInfo(JsonObject q) {
        User u = st.user(n(q, "UserId", -1));
        if (u == null) return reply(NO_ACCOUNT);
        String token = s(q, "Token");
        return reply(OK, "UserInfo", userItem(u, token.isEmpty() ? u.Token : token));
    }

    private JsonObject editUserInfo(JsonObject q) {
        User u = st.user(n(q, "UserId", -1));
        if (u == null) return reply(NO_ACCOUNT);
        String email = s(q, "Email").trim();
        if (!emailFree(email, u)) return reply(EMAIL_REJECTED);
        u.Email = email;
        if (!s(q, "Username").trim().isEmpty()) u.Username = s(q, "Username").trim();
        u.CellPhone = s(q, "CellPhone").trim();
        if (!s(q, "Avatar").isEmpty()) u.Avatar = s(q, "Avatar");
        return reply(OK);
    }

    private JsonObject findPassword(JsonObject q) {
        String name = s(q, "userName").trim(), email = s(q, "email").trim();
        User u = !name.isEmpty() ? st.userByLogin(name)
                : st.seed.Users.stream().filter(x -> x.Email.equalsIgnoreCase(email)).findFirst().orElse(null);
        if (u == null) return reply(NO_ACCOUNT);
        if (!email.isEmpty() && !u.Email.equalsIgnoreCase(email)) return reply(EMAIL_REJECTED);
        return reply(OK, "Message", "The password has been sent to " + u.Email);
    }

    private JsonObject subUsers(JsonObject q) {
        User u = st.user(n(q, "UserId", -1));
        if (u == null) return reply(NO_ACCOUNT);
        List<JsonObject> items = st.children(u.Id).stream().map(c -> o("UserId", c.Id, "UserType", c.UserType,
                "SubUsersCount", st.children(c.Id).size(), "AccessToken", c.Token, "Name", c.Username)).collect(Collectors.toList());
        return reply(OK, "Items", items);
    }

    /** The account above the caller (for a device: above its owner), or the account itself at the top. */
    private JsonObject serviceProvider(JsonObject q) {
        int id = n(q, "Id", -1);
        Device d = n(q, "LoginType", 0) == 1 ? st.device(id) : null;
        User u = st.user(d != null ? d.UserId : id);
        if (u == null) return reply(NO_ACCOUNT);
        User p = u.ParentId > 0 ? st.user(u.ParentId) : u;
        return reply(OK, "CellPhone", p.CellPhone, "FirstName", p.Username, "Address", p.Address, "Username", p.LoginName);
    }

    // ---- devices

    private JsonObject deviceListForMap(JsonObject q) {
        int id = n(q, "UserId", -1);
        List<Device> all;
        if (n(q, "LoginType", 0) == 1) {
            Device d = st.device(id);
            if (d == null) return reply(NO_DEVICE);
            all = List.of(d);
        } else {
            if (st.user(id) == null) return reply(NO_ACCOUNT);
            all = st.devicesOf(id);
        }
        Set<Integer> ids = all.stream().map(d -> d.Id).collect(Collectors.toSet());
        long unread = st.seed.Alarms.stream().filter(a -> !a.Read && ids.contains(a.DeviceId)).count();
        String keyword = s(q, "Keyword"), mapType = s(q, "MapType");
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> list = new ArrayList<>();
        for (Device d : all) {
            if (!matches(d, keyword)) continue;
            double[] m = toMap(d.Lat, d.Lng, mapType);
            String last = fmt(st.lastSeen(d, now));
            list.add(o("DataType", d.DataType, "GroupId", d.GroupId, "Id", d.Id, "Status", d.Status, "CarNo", d.CarNo,
                    "Latitude", num(m[0], 6), "Longitude", num(m[1], 6), "Speed", num(d.Speed, 1), "IsStop", d.Speed < 1 ? 1 : 0,
                    "IsCarDevice", d.Obd, "Icon", d.Icon, "Logo", "", "Name", d.Name, "Type", d.ModelName, "TypeValue", d.Model,
                    "Course", num(d.Course, 0), "SerialNumber", d.Serial, "Sim", d.Sim, "Battery", String.valueOf(d.Battery),
                    "LastCommunication", last, "Acc", d.Acc, "OLat", num(d.Lat, 6), "OLng", num(d.Lng, 6), "DeviceUtcTime", last,
                    "IsOffSet", m[0] != d.Lat, "IsShowAcc", d.Obd, "Model", d.Model));
        }
        return reply(OK, "MessageCount", String.valueOf(unread), "DeviceList", list);
    }

    /** UserId is a user id, or for a device login the device id (ids of users and devices do not overlap). */
    private JsonObject deviceListForGroup(JsonObject q) {
        int id = n(q, "UserId", -1);
        User u = st.user(id);
        Device dev = u == null ? st.device(id) : null;
        if (u == null && dev == null) return reply(NO_ACCOUNT);
        List<Device> devices = u != null ? st.devicesOf(id) : List.of(dev);
        String keyword = s(q, "Keyword");
        List<Group> groups = new ArrayList<>();
        Group none = new Group();
        none.Name = "";
        groups.add(none);
        groups.addAll(st.groupsOf(u != null ? u.Id : dev.UserId));
        List<JsonObject> list = new ArrayList<>();
        for (Group g : groups) {
            List<JsonObject> items = devices.stream().filter(d -> d.GroupId == g.Id && matches(d, keyword))
                    .map(d -> o("Id", d.Id, "DeviceName", d.Name, "LicensePlateNo", d.CarNo, "Serialnumber", d.Serial, "Status", d.Status))
                    .collect(Collectors.toList());
            if (!items.isEmpty() || (u != null && g.Id != 0 && keyword.trim().isEmpty())) {
                list.add(o("GroupId", g.Id, "GroupName", g.Name, "Items", items));
            }
        }
        return reply(OK, "DeviceList", list);
    }

    private JsonObject simpleListDevice(JsonObject q) {
        int id = n(q, "UserId", -1);
        if (st.user(id) == null) return reply(NO_ACCOUNT, "Items", List.of());
        List<JsonObject> items = st.devicesOf(id).stream()
                .map(d -> o("DeviceId", d.Id, "Phone", d.Sim, "DeviceName", d.Name, "SerialNumber", d.Serial)).collect(Collectors.toList());
        return reply(items.isEmpty() ? NO_DATA : OK, "Items", items);
    }

    /** Binds a device that no account holds yet. */
    private JsonObject addDevice(JsonObject q) {
        User u = st.user(n(q, "UserId", -1));
        if (u == null) return reply(NO_ACCOUNT);
        Device d = st.deviceBySerial(s(q, "SerialNumber").trim());
        if (d == null || d.UserId != 0) return reply(CANNOT_ADD, "Message", "The device cannot be added");
        d.UserId = u.Id;
        d.GroupId = 0;
        return reply(OK, "Message", "Device added");
    }

    private JsonObject changeDevice(JsonObject q) {
        Device d = st.deviceBySerial(s(q, "OldSerialNumber").trim());
        String serial = s(q, "NewSerialNumber").trim();
        if (d == null || d.UserId != n(q, "UserId", -1)) return reply(NO_DEVICE);
        if (serial.isEmpty() || st.deviceBySerial(serial) != null) return reply(CANNOT_ADD);
        d.Serial = serial;
        return reply(OK);
    }

    private JsonObject removeDevice(JsonObject q) {
        Device d = st.device(n(q, "DeviceId", -1));
        if (d == null || d.UserId != n(q, "UserId", -1)) return reply(NO_DEVICE);
        d.UserId = 0;
        d.GroupId = 0;
        return reply(OK);
    }

    private JsonObject getDeviceInfo(JsonObject q) {
        Device d = st.device(n(q, "DeviceId", 0));
        if (d == null) return reply(NO_DEVICE);
        long created = st.day0 - d.AgeDays * 86400L + 9 * 3600;
        return reply(OK, "Item", o("DeviceId", d.Id, "CellPhone", d.ContactPhone, "PhoneNum", d.PhoneNum.isEmpty() ? d.Sim : d.PhoneNum,
                "Avatar", d.Avatar, "Name", d.Name, "Model", String.valueOf(d.Model), "CarUsername", d.Contact, "ModelName", d.ModelName,
                "CarNum", d.CarNo, "Sn", d.Serial, "ExpireTime", fmt(created + 2 * 365 * 86400L), "SpeedLimit", d.SpeedLimit,
                "CreateTime", fmt(created), "Address", st.address(d.Lat, d.Lng), "DataContext", ""));
    }

    private JsonObject editDevice(JsonObject q) {
        Device d = st.device(n(q, "DeviceId", 0));
        if (d == null) return reply(NO_DEVICE, "Message", "No such device");
        if (!s(q, "DeviceName").trim().isEmpty()) d.Name = s(q, "DeviceName").trim();
        if (q.has("Contact")) d.Contact = s(q, "Contact");
        if (q.has("ContactPhone")) d.ContactPhone = s(q, "ContactPhone");
        if (q.has("PhoneNum")) d.PhoneNum = s(q, "PhoneNum");
        if (q.has("SpeedLimit")) d.SpeedLimit = s(q, "SpeedLimit");
        if (!s(q, "Avatar").isEmpty()) d.Avatar = s(q, "Avatar");
        return reply(OK, "Message", "Device information saved");
    }

    private JsonObject tracking(JsonObject q) {
        Device d = st.device(n(q, "DeviceId", 0));
        if (d == null) return reply(NO_DEVICE);
        long now = System.currentTimeMillis() / 1000;
        double[] m = toMap(d.Lat, d.Lng, s(q, "MapType"));
        String last = fmt(st.lastSeen(d, now));
        return reply(OK, "Item", o("DeviceId", d.Id, "DataType", d.DataType, "Status", d.Status, "DeviceName", d.Name, "Icon", d.Icon,
                "LastCommunication", last, "Battery", d.Battery, "Latitude", num(m[0], 6), "Longitude", num(m[1], 6),
                "Speed", num(d.Speed, 1), "Course", num(d.Course, 0), "Distance", num(st.distance(d.Id, now - Math.floorMod(now, 86400L), now), 0),
                "Acc", d.Acc == 1 ? 2 : 1, "IsStop", d.Speed < 1 ? 1 : 0, "OLat", num(d.Lat, 6), "OLng", num(d.Lng, 6),
                "DeviceUtcDate", last, "ShowSpeed", 1, "ShowBattery", 1, "ShowDataType", 1));
    }

    private JsonObject address(JsonObject q) {
        try {
            return reply(OK, "Address", st.address(Double.parseDouble(s(q, "Lat")), Double.parseDouble(s(q, "Lng"))));
        } catch (NumberFormatException e) {
            return reply(BAD_REQUEST, "Address", "");
        }
    }

    /** Points strictly after StartTime and up to EndTime, in time order, at most SelectCount of them. */
    private JsonObject history(JsonObject q) {
        Device d = st.device(n(q, "DeviceId", 0));
        long from = parse(s(q, "StartTime")), to = parse(s(q, "EndTime"));
        if (d == null) return reply(NO_DEVICE, "Items", List.of());
        if (from == BAD_TIME || to == BAD_TIME) return reply(BAD_REQUEST, "Items", List.of());
        int max = n(q, "SelectCount", -1);
        boolean lbs = n(q, "ShowLbs", 0) == 1;
        List<JsonObject> items = new ArrayList<>();
        Point last = null;
        for (Point p : st.points.get(d.Id)) {
            if (p.Time <= from || p.Time > to || (!lbs && "2".equals(p.DataType))) continue;
            if (max > 0 && items.size() >= max) break;
            double[] m = toMap(p.Lat, p.Lng, s(q, "MapType"));
            items.add(o("Time", fmt(p.Time), "Lat", num(m[0], 6), "Lng", num(m[1], 6), "Speed", num(p.Speed, 1),
                    "Course", Math.round(p.Course * 10) / 10.0, "Icon", "", "DataType", p.DataType, "LocationId", p.Id,
                    "IsStop", p.Speed < 1 ? 1 : 0, "StopTime", ""));
            last = p;
        }
        return reply(items.isEmpty() ? NO_DATA : OK, "Items", items, "LastLocationId", last == null ? 0 : last.Id,
                "LastDeviceUtcDate", last == null ? "" : fmt(last.Time));
    }

    // ---- geofences (kept as the app's fence objects)

    private JsonObject geofenceList(JsonObject q) {
        int id = n(q, "DeviceId", -1);
        if (st.device(id) == null) return reply(NO_DEVICE, "Items", List.of());
        return reply(OK, "Items", st.seed.Fences.stream().filter(f -> f.get("DeviceId").getAsInt() == id).map(JsonObject::deepCopy)
                .collect(Collectors.toList()));
    }

    private JsonObject saveGeofence(JsonObject q, boolean create) {
        JsonObject item = q.has("Item") && q.get("Item").isJsonObject() ? q.getAsJsonObject("Item") : new JsonObject();
        JsonObject f = create ? new JsonObject() : st.fence(n(item, "FenceId", 0));
        if (f == null) return reply(NO_FENCE);
        if (create && st.device(n(item, "DeviceId", -1)) == null) return reply(NO_DEVICE);
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (!e.getValue().isJsonNull() && !Arrays.asList("Token", "FenceId", "DeviceId").contains(e.getKey())) f.add(e.getKey(), e.getValue());
        }
        if (create) {
            f.addProperty("FenceId", st.nextFenceId++);
            f.addProperty("DeviceId", n(item, "DeviceId", -1));
            for (String k : new String[] {"InUse", "IsDeviceFence"}) if (!f.has(k)) f.addProperty(k, false);
            if (!f.has("Address")) f.addProperty("Address", "");
            st.seed.Fences.add(f);
        }
        return reply(OK);
    }

    private JsonObject deleteGeofence(JsonObject q) {
        return reply(st.seed.Fences.remove(st.fence(n(q, "FenceId", 0))) ? OK : NO_FENCE);
    }

    private JsonObject changeFenceStatus(JsonObject q) {
        JsonObject f = st.fence(n(q, "FenceId", 0));
        if (f == null) return reply(NO_FENCE);
        f.addProperty("InUse", q.has("InUse") && q.get("InUse").getAsBoolean());
        return reply(OK);
    }

    // ---- alarms

    private JsonObject exceptionType(JsonObject q) {
        return reply(OK, "Items", st.seed.AlarmTypes.stream().map(t -> o("Name", t.Name, "Type", t.Type)).collect(Collectors.toList()));
    }

    /** TypeID 0: alarms of user Id's devices; 1: of device Id; otherwise of user UserID (or, for a device login, device UserID). */
    private JsonObject alarmList(JsonObject q) {
        int id = n(q, "Id", -1), typeId = n(q, "TypeID", -1), userId = n(q, "UserID", -1);
        int page = Math.max(1, n(q, "PageNo", 1)), size = Math.max(1, n(q, "PageCount", 10));
        Set<Integer> devices = typeId == 1 ? Set.of(id)
                : (typeId == 0 ? st.devicesOf(id) : st.user(userId) != null ? st.devicesOf(userId) : Arrays.asList(st.device(userId)))
                .stream().filter(d -> d != null).map(d -> d.Id).collect(Collectors.toSet());
        Set<String> exclude = Arrays.stream(s(q, "Exclude").split(",")).map(String::trim).collect(Collectors.toSet());
        List<Alarm> all = st.seed.Alarms.stream().filter(a -> devices.contains(a.DeviceId) && !exclude.contains(String.valueOf(a.Type)))
                .sorted(Comparator.comparingLong((Alarm a) -> a.Time).reversed()).collect(Collectors.toList());
        List<JsonObject> items = new ArrayList<>();
        for (Alarm a : all.stream().skip((long) (page - 1) * size).limit(size).collect(Collectors.toList())) {
            a.Read = true;
            Device d = st.device(a.DeviceId);
            User owner = st.user(d.UserId);
            JsonObject fence = a.FenceId > 0 ? st.fence(a.FenceId) : null;
            String type = st.seed.AlarmTypes.stream().filter(t -> t.Type == a.Type).map(t -> t.Name).findFirst().orElse("Alarm");
            String fenceName = fence == null ? "" : fence.get("FenceName").getAsString();
            double[] m = toMap(a.Lat, a.Lng, MAP_TYPE);
            items.add(o("Deleted", 0, "FenceNo", a.FenceId, "GeoFenceID", a.FenceId, "DeviceID", d.Id, "ExceptionID", a.Id,
                    "NotificationType", a.Type, "Address", st.address(a.Lat, a.Lng), "DeviceDate", fmt(a.Time - 5),
                    "Lat", num(m[0], 6), "Lng", num(m[1], 6),
                    "Message", type + ": " + d.Name + (fenceName.isEmpty() ? "" : " (" + fenceName + ")"), "CreateDate", fmt(a.Time),
                    "UserName", owner == null ? "" : owner.Username, "DeviceName", d.Name, "GeoName", fenceName, "ExceptionName", type,
                    "SerialNumber", d.Serial, "Avatar", d.Avatar, "OLng", num(a.Lng, 6), "OLat", num(a.Lat, 6),
                    "Nickname", owner == null ? "" : owner.Username, "ModelName", d.ModelName));
        }
        return reply(all.isEmpty() ? NO_DATA : OK, "Total", all.size(), "Page", page, "Items", items);
    }

    // ---- push settings, by Id and LoginType

    private String accountToken(int loginType, int id) {
        if (loginType == 1) {
            Device d = st.device(id);
            return d == null ? null : d.Token;
        }
        User u = st.user(id);
        return u == null ? null : u.Token;
    }

    private JsonObject getPushSetting(JsonObject q) {
        int id = n(q, "Id", -1), loginType = n(q, "LoginType", 0);
        String token = accountToken(loginType, id);
        if (token == null) return reply(NO_ACCOUNT);
        JsonObject item = st.push.computeIfAbsent(loginType + ":" + id, k -> st.seed.PushDefault.deepCopy()).deepCopy();
        put(item, "Id", id, "LoginType", loginType, "Token", s(q, "Token").isEmpty() ? token : s(q, "Token"));
        return reply(OK, "Item", item);
    }

    private JsonObject savePushSetting(JsonObject q) {
        int id = n(q, "Id", -1), loginType = n(q, "LoginType", 0);
        if (accountToken(loginType, id) == null) return reply(NO_ACCOUNT);
        JsonObject saved = st.push.computeIfAbsent(loginType + ":" + id, k -> st.seed.PushDefault.deepCopy());
        for (String k : new String[] {"Client", "IsPush", "Sound", "Shock", "AllDayPush", "StartTime", "EndTime"}) {
            if (q.has(k) && !q.get(k).isJsonNull()) saved.add(k, q.get(k));
        }
        return reply(OK);
    }

    // ---- OBD trips

    private JsonObject travelList(JsonObject q) {
        Device d = st.device(n(q, "DeviceId", 0));
        long from = parse(s(q, "Start")), to = parse(s(q, "End"));
        if (d == null) return reply(NO_DEVICE, "Items", List.of());
        if (from == BAD_TIME || to == BAD_TIME) return reply(BAD_REQUEST, "Items", List.of());
        String mapType = s(q, "MapType");
        List<JsonObject> items = new ArrayList<>();
        for (Trip t : st.trips) {
            Point a = t.Points.get(0), b = t.Points.get(t.Points.size() - 1);
            if (t.DeviceId != d.Id || a.Time < from || a.Time > to) continue;
            double[] ma = toMap(a.Lat, a.Lng, mapType), mb = toMap(b.Lat, b.Lng, mapType);
            items.add(o("StartAddress", st.address(a.Lat, a.Lng), "EndAddress", st.address(b.Lat, b.Lng),
                    "EndOLng", num(b.Lng, 6), "EndOLat", num(b.Lat, 6), "StartOLng", num(a.Lng, 6), "StartOLat", num(a.Lat, 6),
                    "EndLng", num(mb[1], 6), "EndLat", num(mb[0], 6), "StartLat", num(ma[0], 6), "StartLng", num(ma[1], 6),
                    "StartTime", fmt(a.Time), "EndTime", fmt(b.Time), "Distance", num(State.length(t.Points), 0), "TravelId", t.Id));
        }
        return reply(items.isEmpty() ? NO_DATA : OK, "Items", items);
    }

    /** Speed bands (km/h): idling below 5, low below 40, middle below 70, high above; speeding above the device's limit. */
    private JsonObject singleTravel(JsonObject q) {
        int id = n(q, "TravelId", 0), deviceId = n(q, "DeviceId", 0);
        Trip t = st.trips.stream().filter(x -> x.Id == id && (deviceId == 0 || x.DeviceId == deviceId)).findFirst().orElse(null);
        if (t == null) return reply(NO_DATA);
        Device d = st.device(t.DeviceId);
        double limit;
        try {
            limit = Double.parseDouble(d.SpeedLimit);
        } catch (NumberFormatException e) {
            limit = 80;
        }
        List<Point> pts = t.Points;
        double[] time = new double[5], dist = new double[5]; // idling, low, middle, high, speeding
        double oil = 0, total = State.length(pts);
        int accel = 0, brake = 0, lane = 0;
        for (int i = 1; i < pts.size(); i++) {
            Point a = pts.get(i - 1), b = pts.get(i);
            double dt = b.Time - a.Time, dd = State.dist(a.Lat, a.Lng, b.Lat, b.Lng), v = b.Speed;
            int band = v < 5 ? 0 : v < 40 ? 1 : v < 70 ? 2 : 3;
            time[band] += dt;
            dist[band] += dd;
            if (v > limit) {
                time[4] += dt;
                dist[4] += dd;
            }
            oil += v < 5 ? 0.8 * dt / 3600 : dd / 1000 * rate(v) / 100;
            if (v - a.Speed > 15) accel++;
            if (a.Speed - v > 15) brake++;
            double turn = Math.abs(b.Course - a.Course);
            if (v > 40 && Math.min(turn, 360 - turn) > 25) lane++;
        }
        long seconds = pts.get(pts.size() - 1).Time - pts.get(0).Time;
        int maxCount = n(q, "MaxCount", 50), count = maxCount > 0 ? Math.min(maxCount, pts.size()) : pts.size();
        List<JsonObject> track = new ArrayList<>(), detail = new ArrayList<>();
        String mapType = s(q, "MapType");
        for (int i = 0; i < count; i++) {
            Point p = pts.get(count == 1 ? 0 : (int) ((long) i * (pts.size() - 1) / (count - 1)));
            double[] m = toMap(p.Lat, p.Lng, mapType);
            track.add(o("OLng", num(p.Lng, 6), "OLat", num(p.Lat, 6), "Lng", num(m[1], 6), "Lat", num(m[0], 6)));
            detail.add(o("Oil", (float) (p.Speed < 5 ? 0 : Math.round(rate(p.Speed) * 10) / 10.0), "Speed", (float) (Math.round(p.Speed * 10) / 10.0),
                    "Time", fmt(p.Time)));
        }
        JsonObject info = o("TotalTime", String.valueOf(seconds), "TotalDistance", num(total, 0));
        String[] bands = {"Idling", "Low", "Middle", "High", "Speeding"};
        for (int i = 0; i < 5; i++) put(info, bands[i] + "Time", num(time[i], 0), bands[i] + "Distance", num(dist[i], 0));
        return reply(OK, "TravelInfo", info,
                "TravelOilData", o("DetailItems", detail, "TotalOil", num(oil, 2), "AvgOil", num(total > 0 ? oil / (total / 1000) * 100 : 0, 1),
                        "AvgSpeed", num(seconds > 0 ? total / seconds * 3.6 : 0, 1)),
                "DabAction", o("FastAccelerate", (float) accel, "FastLaneChanging", (float) lane, "UrgentRefueling", (float) brake,
                        "TotalBadAction", (float) (accel + lane + brake)),
                "TravelTrack", o("Items", track));
    }

    /** Fuel use in litres per 100 km at speed v km/h. */
    private static double rate(double v) {
        return 5.5 + 0.0012 * (v - 55) * (v - 55);
    }

    // ---- sharing requests and third-party binding

    private JsonObject process(JsonObject q) {
        int id = n(q, "RequestId", -1);
        Share r = st.seed.Shares.stream().filter(x -> x.RequestId == id).findFirst().orElse(null);
        if (r == null) return reply(NO_REQUEST);
        r.Status = n(q, "Status", r.Status);
        return reply(OK);
    }

    private JsonObject unbindThirdParty(JsonObject q) {
        User u = st.user(n(q, "UserID", -1));
        if (u == null) return reply(NO_ACCOUNT);
        if (u.ThirdType == -1) return reply(NOT_BOUND);
        u.ThirdType = -1;
        u.ThirdID = "";
        return reply(OK);
    }
}
