/*
 * Base of the partition events, with the partition number, the kind of source and the source text;
 * each of these may be null.
 */
package ru.quavenia.uguard.model.event;

public abstract class PartitionEvent extends Event {

    /**
     * Boxed so an event can lack a partition; EventLogAdapter then omits the partition name.
     */
    private Integer partitionNumber;
    private SourceType sourceType;
    private String source;

    public Integer getPartitionNumber() {
        return partitionNumber;
    }

    public void setPartitionNumber(Integer partitionNumber) {
        this.partitionNumber = partitionNumber;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
