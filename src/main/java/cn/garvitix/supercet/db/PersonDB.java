package cn.garvitix.supercet.db;

import android.content.Context;

import cn.garvitix.supercet.bean.Person;

import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

/**
 * The stored login: the table holds at most the one person who logged in last.
 */
public class PersonDB {

    /**
     * The stored person, or null when nobody is stored.
     */
    public static Person getPerson(Context context) {
        return SQLTools.getInstance(context).query(Person.class).get();
    }

    /**
     * Replaces every stored person with this one. Returns the stored rows; the caller closes
     * the iterable.
     */
    public static QueryResultIterable<Person> deleteAllPut(Context context, Person person) {
        DatabaseCompartment compartment = SQLTools.getInstance(context);
        compartment.delete(Person.class, null);
        compartment.put(person);
        return compartment.query(Person.class).query();
    }

    public static void deleteAll(Context context) {
        SQLTools.getInstance(context).delete(Person.class, null);
    }
}
