package jclass.table;

/**
 * The table component the project subclasses; all behaviour lives in {@link Table}.
 * Replaces the outside library class of the same name; written from this project's callers only.
 */
public class JCTable extends Table {
}
