/*
 * Read-only view of a publish response, shared by the message and its builder: an indexed list of
 * publish results, plus a schema id and rpc id, each also available as raw ByteString.
 */
package com.salesforce.eventbus.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface PublishResponseOrBuilder extends MessageOrBuilder {
    List<PublishResult> getResultsList();

    PublishResult getResults(int index);

    int getResultsCount();

    List<? extends PublishResultOrBuilder> getResultsOrBuilderList();

    PublishResultOrBuilder getResultsOrBuilder(int index);

    String getSchemaId();

    ByteString getSchemaIdBytes();

    String getRpcId();

    ByteString getRpcIdBytes();
}
