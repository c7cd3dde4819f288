// Stand-in for Realm's io.realm.Realm (an object database whose native engine only runs on
// Android): a small working object store. It keeps the plain model objects in memory, one table
// per class in insertion order; commitTransaction saves the whole store to one file in the app's
// files folder, and the first getDefaultInstance after init reads that file back.
package io.realm;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.realm.annotations.PrimaryKey;

/**
 * Keeps every model object in memory in one instance and writes the whole store to its own file on
 * each commit, where Realm uses its native engine and database file. beginTransaction takes no
 * write lock and close releases nothing.
 */
public class Realm {
    static final String FILE_NAME = "default.realm.store";

    private static final Map<Class<?>, Map<String, Field>> sFields = new HashMap<>();
    private static Context sContext;
    private static Realm sDefault;

    private final File mFile;
    private final Map<Class<?>, List<RealmObject>> mTables = new LinkedHashMap<>();
    /** Per class, its objects by primary key, made when needed and dropped on a delete. */
    private final Map<Class<?>, Map<Object, RealmObject>> mKeys = new HashMap<>();

    private Realm(File file) {
        mFile = file;
    }

    /**
     * Points the store at this context's files folder and drops the shared instance, so the next
     * getDefaultInstance reads the store file again.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
        sDefault = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // The one instance is shared by all threads and callers, whereas Realm hands out
        // reference-counted instances that are each confined to the thread that opened them.
        if (sDefault == null) {
            sDefault = new Realm(new File(sContext.getFilesDir(), FILE_NAME));
            sDefault.load();
        }
        return sDefault;
    }

    /** The one instance serves every thread and stays open: there is nothing to release. */
    public void close() {
    }

    /** Objects are changed in place, so a transaction has nothing to prepare. */
    public void beginTransaction() {
    }

    /** Saves the whole store. */
    public void commitTransaction() {
        // The file is rewritten in full at every commit, including changes made to stored objects
        // since the last one.
        save();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Adds a new object whose @PrimaryKey field holds primaryKeyValue and whose lists are empty. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        // No open transaction is checked here or in delete, unlike Realm, which throws
        // IllegalStateException when data is changed outside a transaction.
        Field key = null;
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined");
        }
        E object = newInstance(clazz);
        try {
            for (Field field : fields(clazz).values()) {
                if (field.getType() == RealmList.class) {
                    field.set(object, new RealmList<>());
                }
            }
            key.set(object, primaryKeyValue);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Object keyValue = get(key, object);
        Map<Object, RealmObject> keys = mKeys.get(clazz);
        if (keys == null) {
            // A primary key is not changed after creation, so this index stays right until a delete.
            keys = new HashMap<>();
            for (RealmObject other : table(clazz)) {
                keys.put(get(key, other), other);
            }
            mKeys.put(clazz, keys);
        }
        if (keys.containsKey(keyValue)) {
            throw new IllegalArgumentException("Primary key value already exists: " + keyValue);
        }
        keys.put(keyValue, object);
        object.realm = this;
        table(clazz).add(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        for (RealmObject object : table(clazz)) {
            object.realm = null;
        }
        table(clazz).clear();
        mKeys.remove(clazz);
    }

    /** A detached deep copy: changing it changes nothing stored. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        // Any object is copied here, including one that was never stored, whereas Realm throws
        // IllegalArgumentException unless it is given a valid managed object.
        return copy(realmObject, new IdentityHashMap<RealmObject, RealmObject>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        Map<RealmObject, RealmObject> copies = new IdentityHashMap<>();
        List<E> list = new ArrayList<>();
        for (E object : realmObjects) {
            list.add(copy(object, copies));
        }
        return list;
    }

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = mTables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(clazz, table);
        }
        return table;
    }

    void remove(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                break;
            }
        }
        object.realm = null;
        mKeys.remove(object.getClass());
    }

    /** The stored fields of a model by name: its own and its superclasses' up to RealmObject. */
    static synchronized Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = sFields.get(clazz);
        if (fields == null) {
            fields = new TreeMap<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
            }
            sFields.put(clazz, fields);
        }
        return fields;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object, Map<RealmObject, RealmObject> copies) {
        if (object == null) {
            return null;
        }
        RealmObject copy = copies.get(object);
        if (copy == null) {
            copy = newInstance(object.getClass());
            copies.put(object, copy);
            try {
                for (Field field : fields(object.getClass()).values()) {
                    Object value = field.get(object);
                    if (value instanceof RealmObject) {
                        value = copy((RealmObject) value, copies);
                    } else if (value instanceof RealmList) {
                        RealmList<RealmObject> list = new RealmList<>();
                        for (Object element : (RealmList<?>) value) {
                            list.add(copy((RealmObject) element, copies));
                        }
                        value = list;
                    }
                    field.set(copy, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return (E) copy;
    }

    // The file: the table count; per table its class name, field names and object count; then
    // every object's field values, table by table. A link is the index of the linked object in
    // that order (-1: none, or an object that is no longer stored), so a shared object is kept once.

    private void save() {
        List<RealmObject> all = new ArrayList<>();
        Map<RealmObject, Integer> index = new IdentityHashMap<>();
        for (List<RealmObject> table : mTables.values()) {
            for (RealmObject object : table) {
                index.put(object, all.size());
                all.add(object);
            }
        }
        File tmp = new File(mFile.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeInt(mTables.size());
            for (Map.Entry<Class<?>, List<RealmObject>> table : mTables.entrySet()) {
                out.writeUTF(table.getKey().getName());
                out.writeUTF(fields(table.getKey()).keySet().toString());
                out.writeInt(table.getValue().size());
            }
            for (RealmObject object : all) {
                for (Field field : fields(object.getClass()).values()) {
                    write(out, field.getType(), field.get(object), index);
                }
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot save " + mFile, e);
        }
        if (!tmp.renameTo(mFile)) {
            throw new IllegalStateException("Cannot save " + mFile);
        }
    }

    private static void write(DataOutputStream out, Class<?> type, Object value, Map<RealmObject, Integer> index) throws IOException {
        if (type == boolean.class) {
            out.writeBoolean((Boolean) value);
        } else if (type == int.class) {
            out.writeInt((Integer) value);
        } else if (type == long.class) {
            out.writeLong((Long) value);
        } else if (type == double.class) {
            out.writeDouble((Double) value);
        } else if (type == String.class) {
            out.writeBoolean(value != null);
            if (value != null) {
                byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        } else if (RealmObject.class.isAssignableFrom(type)) {
            Integer i = value == null ? null : index.get(value);
            out.writeInt(i == null ? -1 : i);
        } else if (type == RealmList.class) {
            if (value == null) {
                out.writeInt(-1);
                return;
            }
            List<Integer> links = new ArrayList<>();
            for (Object element : (RealmList<?>) value) {
                Integer i = index.get(element);
                if (i != null) {
                    links.add(i);
                }
            }
            out.writeInt(links.size());
            for (int i : links) {
                out.writeInt(i);
            }
        } else {
            throw new IllegalStateException("Unsupported field type " + type.getName());
        }
    }

    /** Reads the store file if there is one; a file that cannot be read leaves the store empty. */
    private void load() {
        if (!mFile.exists()) {
            return;
        }
        Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        List<RealmObject> all = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile)))) {
            int tableCount = in.readInt();
            for (int t = 0; t < tableCount; t++) {
                Class<?> clazz = Class.forName(in.readUTF());
                // A changed field list makes load log a warning and start with an empty store, and
                // the next commit then overwrites the old file. Realm instead throws
                // RealmMigrationNeededException unless a migration is set, or deleting the file is
                // allowed.
                if (!in.readUTF().equals(fields(clazz).keySet().toString())) {
                    throw new IOException("The fields of " + clazz.getName() + " have changed");
                }
                List<RealmObject> table = new ArrayList<>();
                for (int n = in.readInt(); n > 0; n--) {
                    RealmObject object = (RealmObject) newInstance(clazz);
                    object.realm = this;
                    table.add(object);
                    all.add(object);
                }
                tables.put(clazz, table);
            }
            for (RealmObject object : all) {
                for (Field field : fields(object.getClass()).values()) {
                    field.set(object, read(in, field.getType(), all));
                }
            }
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            Log.w("Realm", "Cannot read " + mFile + ", starting empty", e);
            return;
        }
        mTables.putAll(tables);
    }

    private static Object read(DataInputStream in, Class<?> type, List<RealmObject> all) throws IOException {
        if (type == boolean.class) {
            return in.readBoolean();
        } else if (type == int.class) {
            return in.readInt();
        } else if (type == long.class) {
            return in.readLong();
        } else if (type == double.class) {
            return in.readDouble();
        } else if (type == String.class) {
            if (!in.readBoolean()) {
                return null;
            }
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } else if (RealmObject.class.isAssignableFrom(type)) {
            int i = in.readInt();
            return i < 0 ? null : all.get(i);
        } else {
            int size = in.readInt();
            if (size < 0) {
                return null;
            }
            RealmList<RealmObject> list = new RealmList<>();
            for (; size > 0; size--) {
                list.add(all.get(in.readInt()));
            }
            return list;
        }
    }
}
