/*
 * Stand-in for the indexable list library's entity type, which no registry here serves: what an
 * entity is indexed by.
 */
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    /** The text whose first letter (for Chinese, of its pinyin) files the entity. */
    String getFieldIndexBy();
}
