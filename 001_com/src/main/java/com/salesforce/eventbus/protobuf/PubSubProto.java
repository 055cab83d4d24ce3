/*
 * Builds the protobuf file descriptor for the eventbus.v1 API once, while the class loads, by
 * parsing serialized descriptor data held in string literals. It then takes each message type's
 * descriptor by position and pairs it with a reflection accessor table that lists that message's
 * field names in camel case. The descriptor and table fields are package-private and final, and
 * they are set only in the static initializer, so they are complete before any other code can read
 * them. The positions 0 to 12 must follow the order of the message types inside the descriptor
 * data, and each name list must follow the field order of its message.
 */
package com.salesforce.eventbus.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Holds only static state; the private constructor keeps it from being instantiated.
 */
public final class PubSubProto {
    /**
     * Each message type gets a Descriptor and FieldAccessorTable pair, declared here in the same
     * order that the static block assigns them.
     */
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_TopicInfo_descriptor;
    /**
     * Only the names and the descriptor are stored at construction; the reflective lookup of
     * getter and setter methods happens later, when the table is bound to concrete message and
     * builder classes.
     */
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_TopicInfo_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_TopicRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_TopicRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_EventHeader_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_EventHeader_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_ProducerEvent_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_ProducerEvent_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_ConsumerEvent_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_ConsumerEvent_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_PublishResult_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_PublishResult_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_Error_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_Error_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_FetchRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_FetchRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_FetchResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_FetchResponse_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_SchemaRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_SchemaRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_SchemaInfo_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_SchemaInfo_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_PublishRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_PublishRequest_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_eventbus_v1_PublishResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_eventbus_v1_PublishResponse_fieldAccessorTable;
    /**
     * Not final, so it can be assigned inside the static block and then read back through
     * getDescriptor for the per-message lookups below.
     */
    private static Descriptors.FileDescriptor descriptor;
    static {
        // The concatenated literals form one serialized descriptor, with each character standing
        // for one byte; a single edited escape can make the parse below fail and stop the class
        // from loading.
        String[] descriptorData = {
                "\n\020pubsub_api.proto\022\013eventbus.v1\"\203\001\n\tTopic"
                        + "Info\022\022\n\ntopic_name\030\001 \001(\t\022\023\n\013tenant_guid\030\002"
                        + " \001(\t\022\023\n\013can_publish\030\003 \001(\010\022\025\n\rcan_subscri"
                        + "be\030\004 \001(\010\022\021\n\tschema_id\030\005 \001(\t\022\016\n\006rpc_id\030\006 "
                        + "\001(\t\"\"\n\014TopicRequest\022\022\n\ntopic_name\030\001 \001(\t\""
                        + ")\n\013EventHeader\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001"
                        + "(\f\"j\n\rProducerEvent\022\n\n\002id\030\001 \001(\t\022\021\n\tschem"
                        + "a_id\030\002 \001(\t\022\017\n\007payload\030\003 \001(\f\022)\n\007headers\030\004 "
                        + "\003(\0132\030.eventbus.v1.EventHeader\"M\n\rConsume"
                        + "rEvent\022)\n\005event\030\001 \001(\0132\032.eventbus.v1.Prod"
                        + "ucerEvent\022\021\n\treplay_id\030\002 \001(\014\"]\n\rPublishR"
                        + "esult\022\021\n\treplay_id\030\001 \001(\014\022!\n\005error\030\002 \001(\0132\022"
                        + ".eventbus.v1.Error\022\026\n\016correlationKey\030\003 \001"
                        + "(\t\":\n\005Error\022$\n\004code\030\001 \001(\0162\026.eventbus.v1."
                        + "ErrorCode\022\013\n\003msg\030\002 \001(\t\"\224\001\n\014FetchRequest"
                        + "\022\022\n\ntopic_name\030\001 \001(\t\0220\n\rreplay_preset\030\002 \001"
                        + "(\0162\031.eventbus.v1.ReplayPreset\022\021\n\treplay_i"
                        + "d\030\003 \001(\014\022\025\n\rnum_requested\030\004 \001(\005\022\024\n\014auth_re"
                        + "fresh\030\005 \001(\t\"\204\001\n\rFetchResponse\022*\n\006events\030\001"
                        + " \003(\0132\032.eventbus.v1.ConsumerEvent\022\030\n\020late"
                        + "st_replay_id\030\002 \001(\014\022\016\n\006rpc_id\030\003 \001(\t\022\035\n\025pen"
                        + "ding_num_requested\030\004 \001(\005\"\"\n\rSchemaReques"
                        + "t\022\021\n\tschema_id\030\001 \001(\t\"D\n\nSchemaInfo\022\023\n\013sc"
                        + "hema_json\030\001 \001(\t\022\021\n\tschema_id\030\002 \001(\t\022\016\n\006rp"
                        + "c_id\030\003 \001(\t\"f\n\016PublishRequest\022\022\n\ntopic_nam"
                        + "e\030\001 \001(\t\022*\n\006events\030\002 \003(\0132\032.eventbus.v1.Pro"
                        + "ducerEvent\022\024\n\014auth_refresh\030\003 \001(\t\"a\n\017Publi"
                        + "shResponse\022+\n\007results\030\001 \003(\0132\032.eventbus.v1"
                        + ".PublishResult\022\021\n\tschema_id\030\002 \001(\t\022\016\n\006rpc_"
                        + "id\030\003 \001(\t*%\n\tErrorCode\022\013\n\007UNKNOWN\020\000\022\013\n\007PUB"
                        + "LISH\020\001*4\n\014ReplayPreset\022\n\n\006LATEST\020\000\022\014\n\010EAR"
                        + "LIEST\020\001\022\n\n\006CUSTOM\020\0022\347\002\n\006PubSub\022F\n\tSubscri"
                        + "be\022\031.eventbus.v1.FetchRequest\032\032.eventbus"
                        + ".v1.FetchResponse(\0010\001\022@\n\tGetSchema\022\032.even"
                        + "tbus.v1.SchemaRequest\032\027.eventbus.v1.Sche"
                        + "maInfo\022=\n\010GetTopic\022\031.eventbus.v1.TopicReq"
                        + "uest\032\026.eventbus.v1.TopicInfo\022D\n\007Publish\022\033"
                        + ".eventbus.v1.PublishRequest\032\034.eventbus.v"
                        + "1.PublishResponse\022N\n\rPublishStream\022\033.even"
                        + "tbus.v1.PublishRequest\032\034.eventbus.v1.Pub"
                        + "lishResponse(\0010\001Ba\n com.salesforce.eventb"
                        + "us.protobufB\013PubSubProtoP\001Z.github.com/d"
                        + "eveloperforce/pub-sub-api/go/protob\006proto3"
        };
        // The empty dependency array means the parsed file imports no other descriptor files; any
        // exception thrown here surfaces as an ExceptionInInitializerError, and the class then
        // stays unusable.
        descriptor = Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[] {
                        });
        // This lookup must come after descriptor is assigned, because getDescriptor returns that
        // field and would give null before it. The index is the position in getMessageTypes, so
        // index 0 picks the first message type declared.
        internal_static_eventbus_v1_TopicInfo_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names pair with fields by position: the first name maps to the message's first field,
        // the sixth to its sixth, so the list must be exactly six entries long and in field order.
        internal_static_eventbus_v1_TopicInfo_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_TopicInfo_descriptor,
                new String[] { "TopicName", "TenantGuid", "CanPublish",
                        "CanSubscribe", "SchemaId", "RpcId" });
        internal_static_eventbus_v1_TopicRequest_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // A one-field message, so its table holds a single name.
        internal_static_eventbus_v1_TopicRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_TopicRequest_descriptor,
                new String[] { "TopicName" });
        internal_static_eventbus_v1_EventHeader_descriptor =
                getDescriptor().getMessageTypes().get(2);
        // Two names, one for each field of EventHeader, in field order.
        internal_static_eventbus_v1_EventHeader_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_EventHeader_descriptor,
                new String[] { "Key", "Value" });
        internal_static_eventbus_v1_ProducerEvent_descriptor =
                getDescriptor().getMessageTypes().get(3);
        // "Headers" names a repeated field, so the table resolves list-style accessors for it,
        // such as a count method and an indexed getter, rather than a single getter.
        internal_static_eventbus_v1_ProducerEvent_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_ProducerEvent_descriptor,
                new String[] { "Id", "SchemaId", "Payload", "Headers" });
        internal_static_eventbus_v1_ConsumerEvent_descriptor =
                getDescriptor().getMessageTypes().get(4);
        // "Event" refers to a field whose type is another message, so its accessors return and
        // accept that nested message.
        internal_static_eventbus_v1_ConsumerEvent_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_ConsumerEvent_descriptor,
                new String[] { "Event", "ReplayId" });
        internal_static_eventbus_v1_PublishResult_descriptor =
                getDescriptor().getMessageTypes().get(5);
        // Three names for three fields; "Error" is a nested message field, unlike the plain fields
        // beside it.
        internal_static_eventbus_v1_PublishResult_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_PublishResult_descriptor,
                new String[] { "ReplayId", "Error", "CorrelationKey" });
        internal_static_eventbus_v1_Error_descriptor =
                getDescriptor().getMessageTypes().get(6);
        // "Code" holds an enum value, so its accessors work with enum constants and descriptors
        // rather than raw numbers.
        internal_static_eventbus_v1_Error_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_Error_descriptor,
                new String[] { "Code", "Msg" });
        internal_static_eventbus_v1_FetchRequest_descriptor =
                getDescriptor().getMessageTypes().get(7);
        // Index 7 follows Error at index 6; the five names cover every field of FetchRequest,
        // including an enum-typed "ReplayPreset".
        internal_static_eventbus_v1_FetchRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_FetchRequest_descriptor,
                new String[] { "TopicName", "ReplayPreset", "ReplayId",
                        "NumRequested", "AuthRefresh" });
        internal_static_eventbus_v1_FetchResponse_descriptor =
                getDescriptor().getMessageTypes().get(8);
        // "Events" is a repeated field of nested messages, so it gets list accessors just as
        // "Headers" does above.
        internal_static_eventbus_v1_FetchResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_FetchResponse_descriptor,
                new String[] { "Events", "LatestReplayId", "RpcId",
                        "PendingNumRequested" });
        internal_static_eventbus_v1_SchemaRequest_descriptor =
                getDescriptor().getMessageTypes().get(9);
        // Same single-name shape as TopicRequest at index 1.
        internal_static_eventbus_v1_SchemaRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_SchemaRequest_descriptor,
                new String[] { "SchemaId" });
        internal_static_eventbus_v1_SchemaInfo_descriptor =
                getDescriptor().getMessageTypes().get(10);
        // Index 10; the name order here differs from PublishResponse even though "SchemaId" and
        // "RpcId" appear in both, since each list follows its own message's field order.
        internal_static_eventbus_v1_SchemaInfo_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_SchemaInfo_descriptor,
                new String[] { "SchemaJson", "SchemaId", "RpcId" });
        internal_static_eventbus_v1_PublishRequest_descriptor =
                getDescriptor().getMessageTypes().get(11);
        // Index 11; "Events" here is again a repeated message field.
        internal_static_eventbus_v1_PublishRequest_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_PublishRequest_descriptor,
                new String[] { "TopicName", "Events", "AuthRefresh" });
        internal_static_eventbus_v1_PublishResponse_descriptor =
                getDescriptor().getMessageTypes().get(12);
        // Index 12 is the last message type, so thirteen message types are looked up in all, at
        // indexes 0 to 12.
        internal_static_eventbus_v1_PublishResponse_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_eventbus_v1_PublishResponse_descriptor,
                new String[] { "Results", "SchemaId", "RpcId" });
    }

    /**
     * Private and empty, so the class works only through its static members.
     */
    private PubSubProto() {}

    /**
     * Has an empty body, so the registry passed in is left unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    /**
     * Widens to the lite overload, so calls with either registry type end in the same empty
     * method.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Returns the one instance built in the static block; since a static method cannot run before
     * class initialization finishes, external callers never see null.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
}
