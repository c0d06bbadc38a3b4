// Stand-in for the TeamCity host (server and agent), not part of the product: it does TeamCity's
// part only. It loads both plugins' Spring descriptors with stand-in host beans, posts to the
// settings controller, and runs one build step of the runner over a folder of report files.
package io.nordanix.stub.host;

import io.nordanix.jenkins.Messages;
import io.nordanix.teamcity.server.GlobalNordanixSettings;
import io.nordanix.teamcity.server.TestRailServerMetadata;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import jetbrains.buildServer.agent.AgentBuildRunner;
import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildParametersMap;
import jetbrains.buildServer.agent.BuildProgressLogger;
import jetbrains.buildServer.agent.BuildProcess;
import jetbrains.buildServer.agent.BuildRunnerContext;
import jetbrains.buildServer.controllers.admin.AdminPage;
import jetbrains.buildServer.serverSide.RunType;
import jetbrains.buildServer.serverSide.RunTypeRegistry;
import jetbrains.buildServer.serverSide.SBuild;
import jetbrains.buildServer.serverSide.SBuildServer;
import jetbrains.buildServer.serverSide.ServerPaths;
import jetbrains.buildServer.serverSide.crypt.RSACipher;
import jetbrains.buildServer.serverSide.parameters.BuildParametersProvider;
import jetbrains.buildServer.web.openapi.PagePlaces;
import jetbrains.buildServer.web.openapi.PluginDescriptor;
import jetbrains.buildServer.web.openapi.WebControllerManager;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

public final class TeamCityHost {

    private TeamCityHost() {
    }

    public static void main(String[] args) throws Exception {
        // Settings land in a new temporary folder on every run, so nothing saved carries over,
        // unlike a real server's data directory.
        Path home = Files.createTempDirectory("teamcity-host");
        RunTypeRegistry runTypes = new RunTypeRegistry();
        PagePlaces pagePlaces = new PagePlaces();
        WebControllerManager controllers = new WebControllerManager();

        // the server loads its plugin's descriptor with the host's beans to wire into
        GenericXmlApplicationContext server = new GenericXmlApplicationContext();
        server.getBeanFactory().registerSingleton("buildServer", (SBuildServer) () -> "2026.1 (stand-in)");
        server.getBeanFactory().registerSingleton("serverPaths",
                new ServerPaths(Files.createDirectories(home.resolve("config")).toString()));
        server.getBeanFactory().registerSingleton("webControllerManager", controllers);
        server.getBeanFactory().registerSingleton("pagePlaces", pagePlaces);
        server.getBeanFactory().registerSingleton("pluginDescriptor", new PluginDescriptor("nordanix"));
        server.getBeanFactory().registerSingleton("runTypeRegistry", runTypes);
        server.load("classpath*:META-INF/build-server-plugin-*.xml");
        server.refresh();

        RunType runType = runTypes.findRunType("nordanix-runner");
        System.out.println("Registered run type: " + runType.getType() + " - " + runType.getDisplayName());
        for (AdminPage page : pagePlaces.getPages()) {
            System.out.println("Registered admin page: " + page.getTabTitle() + " at " + page.getIncludeUrl());
        }

        Controller settings = controllers.getController("/nordanix/configureNordanix.html");
        System.out.println("Server form answer: " + post(settings, Map.of("noOfServers", "1",
                "testRailName1", "main", "testRailUrl1", "http://127.0.0.1:8089", "testRailUsername1", "admin@example.com",
                "encryptedTestRailPassword1", RSACipher.encryptDataForWeb("secret"))));
        System.out.println("Licence activation answer: " + post(settings,
                Map.of("requestType", "activateLicense", "licenseKey", "NO-SUCH-KEY")));

        // a server as saved in the settings before: the form above is refused without a licence
        TestRailServerMetadata server1 = new TestRailServerMetadata();
        server1.setName("main");
        server1.setUrl("http://127.0.0.1:8089");
        server1.setUserName("admin@example.com");
        server1.setEncryptedPassword(RSACipher.encryptDataForWeb("secret"));
        server.getBean(GlobalNordanixSettings.class).getTestRailServers().put("main", server1);

        // the agent loads its plugin's descriptor and runs one build step with the server's parameters
        GenericXmlApplicationContext agent = new GenericXmlApplicationContext("classpath*:META-INF/build-agent-plugin-*.xml");
        AgentBuildRunner runner = agent.getBeansOfType(AgentBuildRunner.class).values().iterator().next();
        // The provider is asked with a null build, whereas the real TeamCity server passes the
        // build being started, so anything the plugin reads from the build is missing here.
        Map<String, String> config = server.getBean(BuildParametersProvider.class).getParameters((SBuild) null, false);
        File work = Files.createDirectories(home.resolve("work/reports")).getParent().toFile();
        Files.writeString(work.toPath().resolve("reports/TEST-demo.xml"), "<testsuite name=\"demo\">"
                + "<testcase classname=\"demo.LoginTest\" name=\"logs in\" time=\"1.2\"/></testsuite>");
        Map<String, String> runnerParameters = Map.of("io.nordanix.test_rail_server_name", "main",
                "io.nordanix.test_rail_project", "Demo", "io.nordanix.test_rail_test_path", "Master/Nightly",
                "io.nordanix.result_format", "JUNIT", "io.nordanix.search_mode", "PATH",
                "io.nordanix.nordanix.result_files_pattern", "reports/*.xml",
                "io.nordanix.test_rail_test_run", "Demo run", "io.nordanix.fail_build_if_upload_fails", "true");
        BuildProgressLogger log = new BuildProgressLogger() {
            public void message(String message) {
                System.out.println("[build log] " + message);
            }

            public void warning(String message) {
                System.out.println("[build log] WARNING " + message);
            }

            public void error(String message) {
                System.out.println("[build log] ERROR " + message);
            }

            public void exception(Throwable throwable) {
                System.out.println("[build log] EXCEPTION " + throwable);
            }
        };
        AgentRunningBuild build = () -> log;
        BuildRunnerContext context = new BuildRunnerContext() {
            public Map<String, String> getRunnerParameters() {
                return runnerParameters;
            }

            public Map<String, String> getConfigParameters() {
                return config;
            }

            public File getWorkingDirectory() {
                return work;
            }

            public BuildParametersMap getBuildParameters() {
                // The build's environment holds only TEAMCITY_VERSION here, whereas a real
                // TeamCity agent also passes its other build variables, such as BUILD_NUMBER.
                return () -> Map.of("TEAMCITY_VERSION", "2026.1 (stand-in)");
            }
        };
        BuildProcess step = runner.createBuildProcess(build, context);
        step.start();
        System.out.println("Build step finished: " + step.waitFor());
        System.out.println("Jenkins plugin message: " + Messages.pluginDisplayName());
        agent.close();
        server.close();
    }

    private static String post(Controller controller, Map<String, String> parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/nordanix/configureNordanix.html");
        request.addHeader("referer", "http://localhost/admin/admin.html?item=nordanix");
        parameters.forEach(request::addParameter);
        MockHttpServletResponse response = new MockHttpServletResponse();
        controller.handleRequest(request, response);
        return response.getContentAsString();
    }
}
