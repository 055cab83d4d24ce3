package com.jalverex.connector.sapis.connection;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.socksx.v5.Socks5ClientEncoder;
import io.netty.handler.codec.socksx.v5.Socks5Message;
import io.netty.handler.codec.socksx.v5.Socks5PrivateAuthRequest;

import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SOCKS5 encoder that writes private authentication requests as a version byte
 * followed by the base64-decoded private token; all other messages are encoded
 * by the parent encoder.
 */
public class CustomConnectorSocks5ClientEncoder extends Socks5ClientEncoder {

  private static final Logger LOG = LoggerFactory.getLogger(CustomConnectorSocks5ClientEncoder.class);

  public CustomConnectorSocks5ClientEncoder() {
    LOG.info("CustomConnectorSocks5ClientEncoder initialized for SAP Cloud Connector");
  }

  @Override
  protected void encode(ChannelHandlerContext ctx, Socks5Message msg, ByteBuf out) throws Exception {
    // Only private auth requests get custom framing; every other SOCKS5 message is encoded
    // normally.
    if (msg instanceof Socks5PrivateAuthRequest) {
      LOG.debug("Encoding private authentication request for SAP Cloud Connector");
      Socks5PrivateAuthRequest authRequest = (Socks5PrivateAuthRequest) msg;
      // Sub-negotiation version byte
      out.writeByte(0x01);
      
      // The private token arrives base64-encoded, so decode it before writing
      byte[] encodedToken = authRequest.privateToken();
      byte[] token;
      // A null token is written as zero bytes, so only the version byte is sent.
      if (encodedToken == null) {
        token = new byte[0];
      } else {
        // Input that is not valid base64 makes decode throw IllegalArgumentException, which
        // propagates out of encode.
        token = Base64.getDecoder().decode(encodedToken);
      }
      
      out.writeBytes(token);
      LOG.debug("Private authentication request encoded successfully");
    } else {
      super.encode(ctx, msg, out);
    }
  }
}
