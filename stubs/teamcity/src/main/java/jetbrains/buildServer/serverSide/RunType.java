// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.RunType.
package jetbrains.buildServer.serverSide;

import java.util.Map;

/**
 * Server-side description of a build runner: its identifier, texts, settings pages, defaults and
 * validation.
 */
public abstract class RunType {

    public abstract String getType();

    public abstract String getDisplayName();

    public abstract String getDescription();

    public abstract PropertiesProcessor getRunnerPropertiesProcessor();

    public abstract String getEditRunnerParamsJspFilePath();

    public abstract String getViewRunnerParamsJspFilePath();

    public abstract Map<String, String> getDefaultRunnerProperties();

    public abstract String describeParameters(Map<String, String> parameters);
}
