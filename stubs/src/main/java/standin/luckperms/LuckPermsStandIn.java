// LuckPerms stand-in: a plugin that implements the real net.luckperms.api interfaces (the members MacTime calls,
// through java.lang.reflect.Proxy) over a table of groups (name, prefix) and users' primary groups, kept in
// plugins/LuckPerms/data.yml, and registers itself with LuckPermsProvider. Console lines:
// "lp creategroup <group> [prefix]" and "lp user <name> parent set <group>".
package standin.luckperms;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.platform.PluginMetadata;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.ConsoleLines;

public class LuckPermsStandIn extends JavaPlugin implements ConsoleLines {
    private final Map<String, Group> groupObjects = new HashMap<>();
    private YamlConfiguration data;
    private LuckPerms api;

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> type.getSimpleName();
            default -> answer.apply(method.getName(), args);
        });
    }

    private File dataFile() {
        return new File(getDataFolder(), "data.yml");
    }

    @Override
    public void onLoad() {
        data = YamlConfiguration.loadConfiguration(dataFile());
        if (!data.isSet("groups.default")) data.set("groups.default.prefix", "");
        UserManager users = proxy(UserManager.class, (name, args) -> switch (name) {
            case "loadUser" -> CompletableFuture.completedFuture(user((UUID) args[0]));
            // Any UUID gives a user here, with primary group default when none is stored, and
            // isLoaded is always true; LuckPerms' getUser gives null for a user that is not
            // loaded.
            case "getUser" -> user((UUID) args[0]);
            case "isLoaded" -> true;
            case "cleanupUser" -> null;
            default -> throw new UnsupportedOperationException(name);
        });
        GroupManager groups = proxy(GroupManager.class, (name, args) -> switch (name) {
            case "getGroup" -> group(args[0].toString());
            default -> throw new UnsupportedOperationException(name);
        });
        QueryOptions options = proxy(QueryOptions.class, (name, args) -> {
            throw new UnsupportedOperationException(name);
        });
        QueryOptionsRegistry registry = proxy(QueryOptionsRegistry.class, (name, args) -> options);
        PluginMetadata metadata = proxy(PluginMetadata.class, (name, args) -> getDescription().getVersion());
        // Only these four managers answer; every other call on this API throws
        // UnsupportedOperationException, as does every call on the query options, unlike
        // LuckPerms.
        api = proxy(LuckPerms.class, (name, args) -> switch (name) {
            case "getUserManager" -> users;
            case "getGroupManager" -> groups;
            case "getQueryOptionsRegistry" -> registry;
            case "getPluginMetadata" -> metadata;
            default -> throw new UnsupportedOperationException(name);
        });
        provider("register", api);
    }

    @Override
    public void onDisable() {
        provider("unregister", null);
    }

    private static void provider(String action, LuckPerms api) {
        try {
            Method method = api == null ? LuckPermsProvider.class.getDeclaredMethod(action)
                    : LuckPermsProvider.class.getDeclaredMethod(action, LuckPerms.class);
            method.setAccessible(true);
            if (api == null) method.invoke(null);
            else method.invoke(null, api);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private CachedDataManager cachedData(String prefix, String primaryGroup) {
        CachedMetaData meta = proxy(CachedMetaData.class, (name, args) -> switch (name) {
            case "getPrefix" -> prefix;
            case "getPrimaryGroup" -> primaryGroup;
            default -> throw new UnsupportedOperationException(name);
        });
        return proxy(CachedDataManager.class, (name, args) -> meta);
    }

    private String prefix(String group) {
        String prefix = data.getString("groups." + group + ".prefix", "");
        return prefix.isEmpty() ? null : prefix;
    }

    private Group group(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!data.isSet("groups." + key)) return null;
        return groupObjects.computeIfAbsent(key, k -> proxy(Group.class, (method, args) -> switch (method) {
            case "getName" -> k;
            case "getCachedData" -> cachedData(prefix(k), null);
            default -> throw new UnsupportedOperationException(method);
        }));
    }

    private User user(UUID uuid) {
        // The primary group is read once, when this User is made, so a later parent set line does
        // not show on a User already handed out; a LuckPerms User reflects such changes.
        String primary = data.getString("users." + uuid, "default");
        return proxy(User.class, (name, args) -> switch (name) {
            case "getUniqueId" -> uuid;
            case "getPrimaryGroup" -> primary;
            case "getCachedData" -> cachedData(prefix(primary), primary);
            // Only the primary group is returned, while LuckPerms gives every group the user
            // inherits, through parents of parents too.
            case "getInheritedGroups" -> group(primary) == null ? Set.of() : Set.of(group(primary));
            default -> throw new UnsupportedOperationException(name);
        });
    }

    @Override
    public boolean onConsoleLine(String[] words, String line) {
        if (!words[0].equals("lp")) return false;
        // The words after the group name become its prefix here; LuckPerms sets a group's prefix
        // through its meta commands instead.
        if (words.length >= 3 && words[1].equals("creategroup")) {
            String[] parts = line.split(" +", 4);
            data.set("groups." + words[2].toLowerCase(Locale.ROOT) + ".prefix", parts.length > 3 ? parts[3] : "");
            getLogger().info("Group " + words[2].toLowerCase(Locale.ROOT) + " created");
        } else if (words.length >= 6 && words[1].equals("user") && words[3].equals("parent") && words[4].equals("set")) {
            String group = words[5].toLowerCase(Locale.ROOT);
            if (!data.isSet("groups." + group)) {
                getLogger().info("Group " + group + " does not exist");
                return true;
            }
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[2]).getBytes(StandardCharsets.UTF_8));
            data.set("users." + uuid, group);
            getLogger().info(words[2] + " now has primary group " + group);
        } else {
            getLogger().info("Usage: lp creategroup <group> [prefix] | lp user <name> parent set <group>");
            return true;
        }
        try {
            data.save(dataFile());
        } catch (IOException ex) {
            getLogger().warning("Could not save " + dataFile() + ": " + ex.getMessage());
        }
        return true;
    }
}
