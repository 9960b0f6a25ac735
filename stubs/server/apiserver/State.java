// Stand-in for the tracking service's data store: accounts, devices, positions, trips, fences and alarms, kept in memory and loaded from seed.json.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

class State {
    static class User {
        int Id, ParentId, UserType, ThirdType = -1;
        String LoginName, Username, Password, Email, CellPhone = "", Timezone, Avatar = "", Address = "", ThirdID = "";
        transient String Token;
    }

    static class Group {
        int Id, UserId;
        String Name;
    }

    static class Device {
        int Id, UserId, GroupId, Status, DataType = 1, Battery, Acc, Model, Obd, AgeDays;
        double Lat, Lng, Speed, Course, OfflineHours;
        String Name, Serial, Password, Sim = "", CarNo = "", ModelName = "", Icon = "", Contact = "", ContactPhone = "",
                PhoneNum = "", SpeedLimit = "", Avatar = "";
        transient String Token;
    }

    static class Alarm {
        int Id, DeviceId, Type, FenceId;
        double HoursAgo, Lat, Lng;
        boolean Read;
        transient long Time;
    }

    static class AlarmType {
        int Type;
        String Name;
    }

    static class Share {
        int RequestId, UserId, DeviceId, Status;
    }

    static class Point {
        int Id;
        long Time;
        double Lat, Lng, Speed, Course;
        String DataType;
    }

    /** One driving session of a device; the trips of OBD devices are what Obd/ObdTravelList lists. */
    static class Trip {
        int Id, DeviceId;
        List<Point> Points = new ArrayList<>();
    }

    static class Seed {
        double[] Center, SessionHours;
        String Timezone, CodeUrl;
        int Days, SessionPoints, StepSeconds, RegisterParentId;
        JsonObject PushDefault;
        List<User> Users;
        List<Group> Groups;
        List<Device> Devices;
        List<JsonObject> Fences;
        List<AlarmType> AlarmTypes;
        List<Alarm> Alarms;
        List<Share> Shares;
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long BAD_TIME = Long.MIN_VALUE;

    final Seed seed;
    /** Start instant and the start of its UTC day, in epoch seconds. */
    final long start, day0;
    final Map<Integer, List<Point>> points = new HashMap<>();
    final List<Trip> trips = new ArrayList<>();
    /** Push settings by "LoginType:Id". */
    final Map<String, JsonObject> push = new HashMap<>();
    int nextUserId, nextFenceId, nextPointId;

    State() throws IOException {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        start = System.currentTimeMillis() / 1000;
        day0 = start - Math.floorMod(start, 86400L);
        for (User u : seed.Users) {
            if (u.Timezone == null) u.Timezone = seed.Timezone;
            u.Token = UUID.randomUUID().toString().replace("-", "");
            nextUserId = Math.max(nextUserId, u.Id + 1);
        }
        for (Device d : seed.Devices) {
            d.Token = UUID.randomUUID().toString().replace("-", "");
            track(d);
        }
        for (JsonObject f : seed.Fences) {
            nextFenceId = Math.max(nextFenceId, f.get("FenceId").getAsInt() + 1);
            if (f.get("Address").getAsString().isEmpty())
                f.addProperty("Address", address(f.get("Latitude").getAsDouble(), f.get("Longitude").getAsDouble()));
        }
        for (Alarm a : seed.Alarms) {
            Device d = device(a.DeviceId);
            a.Time = start - Math.round(a.HoursAgo * 3600);
            if (a.Lat == 0) {
                a.Lat = d.Lat + 0.004 * Math.sin(a.Id);
                a.Lng = d.Lng + 0.004 * Math.cos(a.Id);
            }
        }
    }

    /** Generates the device's history: SessionPoints points every StepSeconds, per session hour of each of the last Days UTC days. */
    private void track(Device d) {
        List<Point> pts = new ArrayList<>();
        points.put(d.Id, pts);
        long seen = lastSeen(d, Long.MAX_VALUE), step = seed.StepSeconds;
        int k = 0;
        for (int day = 1 - seed.Days; day <= 0; day++) {
            for (double h : seed.SessionHours) {
                long t0 = day0 + day * 86400L + Math.round(h * 3600) + (d.Id % 10) * 60L;
                k++;
                double r = 0.02 + 0.005 * (k % 3), th = 0;
                Trip trip = new Trip();
                trip.Id = d.Id * 1000 + k;
                trip.DeviceId = d.Id;
                for (int i = 0; i < seed.SessionPoints && t0 + i * step <= seen; i++) {
                    Point p = new Point();
                    p.Id = ++nextPointId;
                    p.Time = t0 + i * step;
                    p.Lat = d.Lat - r + r * Math.cos(th);
                    p.Lng = d.Lng + r * 1.1 * Math.sin(th);
                    p.DataType = d.DataType == 2 || i % 10 == 9 ? "2" : i % 25 == 24 ? "3" : "1";
                    if (i > 0) {
                        Point prev = trip.Points.get(i - 1);
                        p.Speed = dist(prev.Lat, prev.Lng, p.Lat, p.Lng) / step * 3.6;
                        p.Course = p.Speed < 1 ? prev.Course : bearing(prev, p);
                    }
                    trip.Points.add(p);
                    th += Math.max(0, 0.12 + 0.14 * Math.sin(i / 5.0 + d.Id + k)) * (k % 2 == 0 ? 1 : -1);
                }
                pts.addAll(trip.Points);
                if (d.Obd == 1 && !trip.Points.isEmpty()) trips.add(trip);
            }
        }
    }

    /** Time of the device's last contact: now for an online device, OfflineHours before the start otherwise. */
    long lastSeen(Device d, long now) {
        return d.OfflineHours > 0 ? start - Math.round(d.OfflineHours * 3600) : now;
    }

    User user(int id) {
        return seed.Users.stream().filter(u -> u.Id == id).findFirst().orElse(null);
    }

    User userByLogin(String name) {
        return seed.Users.stream().filter(u -> u.LoginName.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    List<User> children(int id) {
        return seed.Users.stream().filter(u -> u.ParentId == id).collect(Collectors.toList());
    }

    Device device(int id) {
        return seed.Devices.stream().filter(d -> d.Id == id).findFirst().orElse(null);
    }

    Device deviceBySerial(String serial) {
        return seed.Devices.stream().filter(d -> d.Serial.equals(serial)).findFirst().orElse(null);
    }

    List<Device> devicesOf(int userId) {
        return seed.Devices.stream().filter(d -> d.UserId == userId).collect(Collectors.toList());
    }

    List<Group> groupsOf(int userId) {
        return seed.Groups.stream().filter(g -> g.UserId == userId).collect(Collectors.toList());
    }

    JsonObject fence(int id) {
        return seed.Fences.stream().filter(f -> f.get("FenceId").getAsInt() == id).findFirst().orElse(null);
    }

    User addUser(String loginName, String name, String password, String email) {
        User u = new User();
        u.Id = nextUserId++;
        u.ParentId = seed.RegisterParentId;
        u.UserType = 1;
        u.LoginName = loginName;
        u.Username = name;
        u.Password = password;
        u.Email = email;
        u.Timezone = seed.Timezone;
        u.Token = UUID.randomUUID().toString().replace("-", "");
        seed.Users.add(u);
        return u;
    }

    /** Metres driven by the device between two instants. */
    double distance(int deviceId, long from, long to) {
        return length(points.get(deviceId).stream().filter(p -> p.Time >= from && p.Time <= to).collect(Collectors.toList()));
    }

    static double length(List<Point> pts) {
        double m = 0;
        for (int i = 1; i < pts.size(); i++) m += dist(pts.get(i - 1).Lat, pts.get(i - 1).Lng, pts.get(i).Lat, pts.get(i).Lng);
        return m;
    }

    /** Made-up street address derived from the position's offset to the city centre. */
    String address(double lat, double lng) {
        double dy = (lat - seed.Center[0]) * 111.2, dx = (lng - seed.Center[1]) * 111.2 * Math.cos(Math.toRadians(seed.Center[0]));
        String district = Math.hypot(dx, dy) < 2 ? "Central"
                : new String[] {"East", "North", "West", "South"}[(int) Math.floorMod(Math.round(Math.toDegrees(Math.atan2(dy, dx)) / 90), 4)];
        int cx = (int) Math.floor(dx / 0.5), cy = (int) Math.floor(dy / 0.5);
        String[] streets = {"Maple", "Cedar", "Harbor", "Station", "Market", "River", "Park", "Hill", "Lake", "Garden"};
        String street = streets[Math.floorMod(cx * 7 + cy * 3, 10)] + (Math.floorMod(cx + cy, 2) == 0 ? " Road" : " Street");
        return (1 + Math.floorMod(Math.round((dx + dy) * 200), 300)) + " " + street + ", " + district + " District";
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static double bearing(Point a, Point b) {
        double y = Math.sin(Math.toRadians(b.Lng - a.Lng)) * Math.cos(Math.toRadians(b.Lat));
        double x = Math.cos(Math.toRadians(a.Lat)) * Math.sin(Math.toRadians(b.Lat))
                - Math.sin(Math.toRadians(a.Lat)) * Math.cos(Math.toRadians(b.Lat)) * Math.cos(Math.toRadians(b.Lng - a.Lng));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Map coordinates {lat, lng} of an original position: shifted for "baidu", unchanged for other map types. */
    static double[] toMap(double lat, double lng, String mapType) {
        if (!"baidu".equalsIgnoreCase(mapType)) return new double[] {lat, lng};
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000 / 180);
        double th = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * Math.PI * 3000 / 180);
        return new double[] {z * Math.sin(th) + 0.006, z * Math.cos(th) + 0.0065};
    }

    static String fmt(long t) {
        return LocalDateTime.ofEpochSecond(t, 0, ZoneOffset.UTC).format(TIME);
    }

    /** UTC "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" to epoch seconds; BAD_TIME if unreadable. */
    static long parse(String s) {
        String t = s.trim().replace('T', ' ').replace('/', '-');
        if (t.length() > 19) t = t.substring(0, 19);
        if (t.length() == 10) t += " 00:00:00";
        else if (t.length() == 16) t += ":00";
        try {
            return LocalDateTime.parse(t, TIME).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return BAD_TIME;
        }
    }

    static String num(double v, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }
}
