package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

/**
 * Stand-in for Service of the host's service framework
 * (the host is not in this repository): the members the module calls.
 */
public interface Service {
    void create(DataObject arg0) throws Exception;

    void destroy() throws Exception;

    void start() throws Exception;

    void stop() throws Exception;
}
