/*
 * Gives HeaderCustomizer a distinct type that the outbound handler looks up as a bean.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.outbound;

import com.jalverex.spring.cloud.stream.binder.apache.camel.headers.HeaderCustomizer;

public interface OutboundMessageHeaderCustomizer extends HeaderCustomizer{
}
