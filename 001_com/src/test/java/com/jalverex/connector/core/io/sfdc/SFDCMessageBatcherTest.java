/*
 * Checks both ways the batcher flushes. A batch is handed to the callback once it holds two
 * messages, and a lone leftover message is handed over by the 300 ms timeout. The callback turns
 * each batch into topic-prefixed ids on a queue that the test polls.
 */
package com.jalverex.connector.core.io.sfdc;

import com.salesforce.eventbus.protobuf.ProducerEvent;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class SFDCMessageBatcherTest {

    @Test
    void processesABatchWhenFullAndOnTimeOut() throws Exception {
        BlockingQueue<List<String>> batches = new LinkedBlockingQueue<>();
        SFDCMessageBatcher batcher = new SFDCMessageBatcher("batcher", "/event/Order__e", 2, 300,
                (items, topic) -> batches.add(items.stream().map(m -> topic + ":" + m.getProducerEvent().getId()).toList()));
        try {
            batcher.addMessage(ProducerEvent.newBuilder().setId("a").build(), null);
            batcher.addMessage(ProducerEvent.newBuilder().setId("b").build(), null);
            // This poll does not wait, so the test relies on the second addMessage having
            // delivered the full batch before it returns.
            assertThat(batches.poll()).containsExactly("/event/Order__e:a", "/event/Order__e:b");

            long added = System.currentTimeMillis();
            batcher.addMessage(ProducerEvent.newBuilder().setId("c").build(), null);
            assertThat(batcher.getMessageCountInBatch()).isEqualTo(1);
            assertThat(batches.poll(2, TimeUnit.SECONDS)).containsExactly("/event/Order__e:c");
            // The elapsed time since adding c shows that the 300 ms timeout flushed this single
            // message, since the size limit of 2 was never reached.
            assertThat(System.currentTimeMillis() - added).isGreaterThanOrEqualTo(300);
        } finally {
            batcher.stop();
        }
    }
}
