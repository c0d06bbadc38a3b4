package io.nordanix.testrail.client.api.impl.model;

public final class StepBeanFactory {

    private StepBeanFactory() {
    }

    public static StepBean create() {
        return new StepBean();
    }

    /**
     * Creates an empty step with result.
     *
     * @return new {@link StepWithResultBean}
     */
    public static StepWithResultBean createWithResult() {
        return new StepWithResultBean();
    }

}
