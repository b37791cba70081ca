/*
 * Immutable pair of a Long key and a label; toString returns the label, so widgets that print
 * items show it.
 */
package ru.quavenia.uguard.ui;

class IdNamePair {
    private final Long m_Key;
    private final String m_Label;

    public IdNamePair(Long key, String label) {
        m_Key = key;
        m_Label = label;
    }
    public Long getKey()    {return m_Key;}
    public String getLabel(){return m_Label;}

    @Override
    public String toString() {
        return getLabel();
    }
}
