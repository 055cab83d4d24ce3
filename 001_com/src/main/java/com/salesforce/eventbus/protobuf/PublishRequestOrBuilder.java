/*
 * Read-only view of a publish request, shared by the message and its builder: a topic name, an
 * indexed list of producer events, and an auth refresh value, with each string also available as
 * raw ByteString.
 */
package com.salesforce.eventbus.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface PublishRequestOrBuilder extends MessageOrBuilder {
    String getTopicName();

    ByteString getTopicNameBytes();

    List<ProducerEvent> getEventsList();

    ProducerEvent getEvents(int index);

    int getEventsCount();

    List<? extends ProducerEventOrBuilder> getEventsOrBuilderList();

    ProducerEventOrBuilder getEventsOrBuilder(int index);

    String getAuthRefresh();

    ByteString getAuthRefreshBytes();
}
