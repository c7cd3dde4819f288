// Stand-in for Realm's RealmQuery: conditions on String fields of a model, each given by a field
// name or a path through links and link lists ("book.bookName"; a path through a list matches
// when any element matches). Conditions run in order over the stored objects of the class.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Each find call in this stub scans the stored objects of the class, with no thread check, unlike
 * Realm, which throws IllegalStateException when a query runs on a thread other than its Realm's.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Condition> mConditions = new ArrayList<>();

    private static final class Condition {
        final Field[] path;
        final String value;
        final boolean contains;

        Condition(Field[] path, String value, boolean contains) {
            this.path = path;
            this.value = value;
            this.contains = contains;
        }
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        mConditions.add(new Condition(path(fieldName), value, false));
        return this;
    }

    /** Case-sensitive, as Realm's default. */
    public RealmQuery<E> contains(String fieldName, String value) {
        mConditions.add(new Condition(path(fieldName), value, true));
        return this;
    }

    public E findFirst() {
        for (RealmObject object : mRealm.table(mClass)) {
            if (matches(object)) {
                return mClass.cast(object);
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : mRealm.table(mClass)) {
            if (matches(object)) {
                results.add(mClass.cast(object));
            }
        }
        return results;
    }

    /** Resolves a field path, refusing an unknown field as Realm does. */
    private Field[] path(String fieldName) {
        String[] names = fieldName.split("\\.", -1);
        Field[] path = new Field[names.length];
        Class<?> clazz = mClass;
        for (int i = 0; i < names.length; i++) {
            Field field = Realm.fields(clazz).get(names[i]);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' not found in class '"
                        + clazz.getSimpleName() + "'.");
            }
            path[i] = field;
            if (i == names.length - 1) {
                // Only a String field can end a path in this stub, unlike Realm, whose equalTo
                // also takes numbers, booleans and dates.
                if (field.getType() != String.class) {
                    throw new IllegalArgumentException("Field '" + fieldName + "' is not a String.");
                }
            } else if (RealmObject.class.isAssignableFrom(field.getType())) {
                clazz = field.getType();
            } else if (field.getType() == RealmList.class) {
                clazz = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            } else {
                throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' in class '"
                        + clazz.getSimpleName() + "' is not a link.");
            }
        }
        return path;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0, n = mConditions.size(); i < n; i++) {
            if (!matches(object, mConditions.get(i), 0)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(Object object, Condition condition, int step) {
        if (object == null) {
            return false;
        }
        Object value;
        try {
            value = condition.path[step].get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (step == condition.path.length - 1) {
            if (condition.contains) {
                return value != null && ((String) value).contains(condition.value);
            }
            return condition.value == null ? value == null : condition.value.equals(value);
        }
        if (value instanceof RealmList) {
            for (Object element : (RealmList<?>) value) {
                if (matches(element, condition, step + 1)) {
                    return true;
                }
            }
            return false;
        }
        return matches(value, condition, step + 1);
    }
}
