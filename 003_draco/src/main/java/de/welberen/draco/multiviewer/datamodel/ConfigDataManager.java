/*
 * Keeps the current configuration and its metadata, and answers lookups over its outputs, inputs
 * and users. setConfigData swaps the data and reruns initCommitRollback, and the configuration is
 * reported as the single dependent of this commit/rollback object. The filtered getters copy
 * matching entries into a new list. The index getters check bounds against counts in the metadata,
 * so setConfigMetaData must be called before them. The id getters scan the list in order.
 */
package de.welberen.draco.multiviewer.datamodel;

import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ConfigDataManager extends DefaultCommitRollback {

    /**
     * This stays null until setConfigData runs, and every collection and id lookup dereferences
     * it, so such a lookup made earlier throws NullPointerException.
     */
    private ConfigData configData = null;
    private ConfigMetaData configMetaData;
    private boolean anonymized;
    /**
     * The charset is resolved once per manager from the default encoding name in Utilities.
     * Charset.forName throws if that name is unknown, which would make construction fail.
     */
    private final Charset charset = Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName());

    public Charset getCharset() {
        return charset;
    }

    void setConfigData(ConfigData configData) {
        this.configData = configData;
        // This runs after the assignment, so anything it reads through getDependentCommitRollbacks
        // sees the new configuration rather than the old one.
        initCommitRollback();
    }

    public void setConfigMetaData(ConfigMetaData configMetaData) {
        this.configMetaData = configMetaData;
    }

    public ConfigMetaData getConfigMetaData() {
        return configMetaData;
    }

    public boolean isAnonymized() {
        return anonymized;
    }

    public void setAnonymized(boolean anonymized) {
        this.anonymized = anonymized;
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // singletonList accepts null, so before setConfigData runs the list holds a single null
        // element.
        return Collections.singletonList(configData);
    }

    public Collection<OutputData> getOutputs(int... status) {
        Collection<OutputData> consoles = new ArrayList<>();
        for (OutputData outputData : configData.getOutputDatas()) {
            // Passing no status arguments means no filter. Otherwise an output is kept only when
            // Utilities.areBitsSet accepts its status for the given values. For example,
            // getOutputs() returns every output, while getActiveOutputs applies only the ACTIVE
            // value.
            if (status.length != 0 && !Utilities.areBitsSet(outputData.getStatus(), status)) {continue;}
            consoles.add(outputData);
        }
        return consoles;
    }

    public Collection<OutputData> getActiveOutputs() {
        return getOutputs(MultiviewerConstants.Output.Status.ACTIVE);
    }

    public OutputData getOutputData(int oid) {
        // The bounds come from the metadata count, not from the list size. With an output count of
        // 4, indexes 0 to 3 reach the data, while 4 or -1 return null.
        if (0 <= oid && oid < getConfigMetaData().getOutputCount()) {
            return configData.getOutputData(oid);
        } else {
            return null;
        }
    }

    public OutputData getOutputDataById(int id) {
        // Ids of zero or below return null without a scan. Otherwise the first output in list
        // order whose id matches is returned, or null if none matches.
        if (id <= 0) {return null;}
        for (OutputData outputData : configData.getOutputDatas()) {
            if (outputData.getId() == id) {
                return outputData;
            }
        }
        return null;
    }

    public Collection<InputData> getInputs(int... status) {
        Collection<InputData> inputs = new ArrayList<>();
        for (InputData inputData : configData.getInputDatas()) {
            if (status.length != 0 && !Utilities.areBitsSet(inputData.getStatus(), status)) {continue;}
            inputs.add(inputData);
        }
        return inputs;
    }

    public Collection<InputData> getActiveInputs() {
        return getInputs(MultiviewerConstants.Input.Status.ACTIVE);
    }

    public InputData getInputData(int oid) {
        // The same bounds rule applies here, using the input count from the metadata.
        if (0 <= oid && oid < getConfigMetaData().getInputCount()) {
            return configData.getInputData(oid);
        } else {
            return null;
        }
    }

    public InputData getInputDataById(int id) {
        // As with outputs, a non-positive id returns null before the list is scanned.
        if (id <= 0) {return null;}
        for (InputData inputData : configData.getInputDatas()) {
            if (inputData.getId() == id) {
                return inputData;
            }
        }
        return null;
    }

    public Collection<UserData> getUsersAndGroups(int... status) {
        Collection<UserData> usersAndGroups = new ArrayList<>();
        for (UserData userData : configData.getUserDatas()) {
            if (status.length != 0 && !Utilities.areBitsSet(userData.getStatus(), status)) {continue;}
            usersAndGroups.add(userData);
        }
        return usersAndGroups;
    }

    public Collection<UserData> getActiveUsersAndGroups() {
        return getUsersAndGroups(MultiviewerConstants.User.Status.ACTIVE);
    }

    public Collection<UserData> getUsers(int... status) {
        Collection<UserData> users = new ArrayList<>();
        for (UserData userData : configData.getUserDatas()) {
            // This uses the same list and the same filter as getUsersAndGroups, so for equal
            // arguments both methods return the same entries.
            if (status.length != 0 && !Utilities.areBitsSet(userData.getStatus(), status)) {continue;}
            users.add(userData);
        }
        return users;
    }

    public Collection<UserData> getActiveUsers() {
        return getUsers(MultiviewerConstants.User.Status.ACTIVE);
    }

    public UserData getUserData(int oid) {
        if (0 <= oid && oid < getConfigMetaData().getUserCount()) {
            return configData.getUserData(oid);
        } else {
            return null;
        }
    }

    /**
     * This is a varargs overload. A call with a single int resolves to the int overload above, so
     * this one is reached only with zero indexes, several indexes or an int array.
     */
    public List<UserData> getUserData(int... oids) {
        return Utilities.getObjects(configData.getUserDatas(), oids);
    }

    public UserData getUserDataById(int id) {
        // Unlike the input and output id lookups, there is no guard on non-positive ids, so an id
        // of 0 can match a user whose id is 0.
        for (UserData userData : configData.getUserDatas()) {
            if (id == userData.getId()) {return userData;}
        }
        return null;
    }

    public UserData getFreeUser() {
        for (UserData userData : configData.getUserDatas()) {
            // A status of 0 means no bits are set, and such a user counts as free. The first such
            // user in list order is returned, or null when every user has a status bit set.
            if (0 == userData.getStatus()) {
                return userData;
            }
        }
        return null;
    }

}
