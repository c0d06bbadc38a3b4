package io.nordanix.testrail;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.api.impl.model.BaseEntity;
import io.nordanix.testrail.client.api.impl.model.UserBean;
import io.nordanix.testrail.client.model.SuiteMode;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * What the engine looked up in TestRail for the target project: the project, its template, the
 * case types, priorities, custom fields and users, and the client that reads it.
 */
public class TestRailProject {

    private final int id;
    private final SuiteMode suiteMode;
    private final BaseEntity template;
    private final TestRailClient client;
    private final List<BaseEntity> caseTypes;
    private final List<BaseEntity> priorities;
    private final List<CustomField> caseFields;
    private final List<CustomField> resultFields;
    private final List<UserBean> users;

    public TestRailProject(int id, SuiteMode suiteMode, BaseEntity template, TestRailClient client, List<BaseEntity> caseTypes,
                           List<BaseEntity> priorities, List<CustomField> caseFields, List<CustomField> resultFields, List<UserBean> users) {
        this.id = id;
        this.suiteMode = suiteMode;
        this.template = template;
        this.client = client;
        this.caseTypes = caseTypes;
        this.priorities = priorities;
        this.caseFields = caseFields;
        this.resultFields = resultFields;
        this.users = users;
    }

    public int getId() {
        return id;
    }

    public SuiteMode getSuiteMode() {
        return suiteMode;
    }

    /** The template cases are written with. */
    public BaseEntity getTemplate() {
        return template;
    }

    public TestRailClient getClient() {
        return client;
    }

    public Optional<BaseEntity> findCaseType(String name) {
        return byName(caseTypes, name);
    }

    public Optional<BaseEntity> findPriority(String name) {
        return byName(priorities, name);
    }

    /** A custom case field by its label, name or system name. */
    public Optional<CustomField> findCaseField(String name) {
        return field(caseFields, name);
    }

    /** A custom result field by its label, name or system name. */
    public Optional<CustomField> findResultField(String name) {
        return field(resultFields, name);
    }

    public List<CustomField> getResultFields() {
        return resultFields;
    }

    /** A user by e-mail address or name. */
    public Optional<UserBean> findUser(String emailOrName) {
        return users.stream().filter(u -> emailOrName.trim().equalsIgnoreCase(u.getEmail())
                || emailOrName.trim().equalsIgnoreCase(u.getName())).findFirst();
    }

    private static <T extends BaseEntity> Optional<T> byName(List<T> entities, String name) {
        return entities.stream().filter(e -> name.trim().equalsIgnoreCase(e.getName())).findFirst();
    }

    private static Optional<CustomField> field(List<CustomField> fields, String name) {
        String key = name.trim().toLowerCase(Locale.ROOT);
        return fields.stream().filter(f -> key.equals(f.getLabel().toLowerCase(Locale.ROOT))
                || key.equals(f.getName().toLowerCase(Locale.ROOT)) || key.equals(f.getSystemName())).findFirst();
    }
}
