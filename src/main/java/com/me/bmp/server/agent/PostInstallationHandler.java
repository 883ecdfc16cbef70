/*
 * Decides whether a resource needs post-installation work and queues that work.
 * checkPostInstallation looks up the resource's ManagedResourceBsp row. With no row, it inserts
 * one with INSTALLATION_STATUS 21 and returns true. With a row, it returns true only when the
 * status is 22. addPostInstallationCommand queues the two extension installs, an agent settings
 * command and an inventory scan for the resource.
 */
package com.me.bmp.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.command.BMPInvCommandHandler;

import java.util.ArrayList;
import java.util.List;

public class PostInstallationHandler {
    private static PostInstallationHandler postInstaller = null;
    
    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static PostInstallationHandler getInstance(){
        if(postInstaller==null){
            postInstaller = new PostInstallationHandler();
        }
        return postInstaller;
    }
    
    public void addPostInstallationCommand(Long resourceId){
        // scanDevice takes a list, so the single resource id is wrapped in a one-element list.
        List resourceListtmp = new ArrayList();
        resourceListtmp.add(resourceId);
        BMPCommandRepository.getInstance().addInstallBMPExtension(resourceId);
        BMPCommandRepository.getInstance().addInstallBMPFirefoxExtension(resourceId);
        BMPCommandRepository.getInstance().addAgentSettingsCommand(resourceId);
        BMPInvCommandHandler.getInstance().scanDevice(resourceListtmp);
    }
    public boolean checkPostInstallation(Long resourceId) throws DataAccessException
    {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
        sq.addSelectColumn(new Column("ManagedResourceBsp","*"));
        Criteria cr = new Criteria(new Column("ManagedResourceBsp","MANAGED_RESOURCE_ID"),resourceId,0);
        sq.setCriteria(cr);
        boolean postInstallationNeeded = false;
        // When the lookup is empty, the new row is added to that same DataObject and persisted, so
        // the next call finds it and goes to the status branch.
        DataObject mangedDO = DataAccess.get(sq);
        if(mangedDO.isEmpty()){
           Row managedResource = new Row("ManagedResourceBsp");
           managedResource.set("MANAGED_RESOURCE_ID", resourceId);
           managedResource.set("INSTALLATION_STATUS", 21);
           managedResource.set("COMPONENT_VERSION", "--");
           mangedDO.addRow(managedResource);
           DataAccess.add(mangedDO);
           postInstallationNeeded = true;
        }
        else{
            // Only the first ManagedResourceBsp row is read. Any status other than 22, including
            // the 21 set on first insert, returns false.
            Row managedResourceRow = mangedDO.getRow("ManagedResourceBsp");
            if(managedResourceRow!=null){
                Integer status = (Integer) managedResourceRow.get("INSTALLATION_STATUS");
                if(status.intValue() == 22){
                    postInstallationNeeded = true;
                }
            }
        }
        return postInstallationNeeded;
    }
}
