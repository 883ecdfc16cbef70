package com.me.bmp.server.agent.message;

public class MessageProcessor extends AbstractMessageProcessor {
    public MessageProcessor() {
    }
}
