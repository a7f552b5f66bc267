/*
 * Serves one request by calling a named public method of a bean through reflection and turning its
 * result into a Spring View. execute finds the method. bindParameters then fills each argument,
 * taking servlet objects by type and everything else from the request parameter of the same name
 * through bindParameter, and the method is invoked. Binding failures and some exceptions thrown by
 * the method become SmartView error results instead of propagating. A SmartView result is rendered
 * against the module path named by the servlet path's first segment, a View is returned as it is,
 * and anything else yields null.
 */
package com.caltadex.core.smart;

import com.caltadex.core.annotation.SmartParaEncryptor;
import com.caltadex.core.exception.AccessRefusedException;
import com.caltadex.core.exception.ParameterInjectException;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.validator.ValidatorException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.TypeMismatchException;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.View;

/**
 * Runs one action of a control bean: binds the request parameters to the method's parameters by
 * name, invokes it and renders its SmartView.
 */
public class SmartActionHandler extends SmartHandler {

	/**
	 * Supplies the names used to look up request parameters. When it finds none, names is null and
	 * the reflective Parameter.getName is used, which may be a synthetic name such as arg0.
	 */
	private static final ParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();
	/**
	 * Shared across requests. It is only used for reading and never reconfigured after
	 * construction.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	private Object bean;
	private String method;

	public SmartActionHandler(Object bean, String method) {
		this.bean = bean;
		this.method = method;
	}

	/**
	 * The first public method of that name that the bean's class declares.
	 */
	private Method findMethod() throws NoSuchMethodException {
		// getDeclaredMethods skips inherited methods and returns them in no fixed order, so with
		// overloads the method picked is not guaranteed.
		for (Method m : bean.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && Modifier.isPublic(m.getModifiers())) {
				return m;
			}
		}
		throw new NoSuchMethodException(bean.getClass().getName() + "." + method);
	}

	private Object bindParameter(Parameter parameter, String name, HttpServletRequest request) throws ParameterInjectException {
		// getParameter returns only the first value of a repeated parameter, and null when the
		// parameter is absent.
		Object value = request.getParameter(name);
		SmartParaEncryptor encryptor = parameter.getAnnotation(SmartParaEncryptor.class);
		if (null != encryptor && null != value) {
			// An empty validator value picks the bean by type; otherwise that value is passed to
			// SmartHelper.getBean. Decoding happens before type conversion, so conversion sees the
			// decoded text.
			SmartMethodParaEncrypt paraEncrypt = encryptor.validator().isEmpty() ? SmartHelper.getBean(SmartMethodParaEncrypt.class)
					: SmartHelper.getBean(encryptor.validator());
			value = paraEncrypt.decode(value);
		}
		Class<?> type = parameter.getType();
		if (null == value) {
			// A missing value cannot go into a primitive. For example, int age with no age
			// parameter is an error, while Integer age becomes null.
			if (type.isPrimitive()) {
				throw new ParameterInjectException(I18n.paraEmptyMsg(name));
			}
			return null;
		}
		try {
			// Simple types such as wrappers, String, numbers, dates and enums convert from the
			// text, for example "42" to 42. Other types are read from the value as JSON with their
			// generic type, such as List<Long>.
			if (BeanUtils.isSimpleProperty(type)) {
				return new SimpleTypeConverter().convertIfNecessary(value, type);
			}
			return objectMapper.readValue((String) value, objectMapper.constructType(parameter.getParameterizedType()));
		} catch (TypeMismatchException | java.io.IOException e) {
			// Conversion and JSON errors both become one localized format message that names the
			// parameter.
			throw new ParameterInjectException(I18n.message("error.parameter.type", "参数{0}格式错误", new Object[]{name}));
		}
	}

	private Object[] bindParameters(Method m, HttpServletRequest request, HttpServletResponse response) throws ParameterInjectException {
		Parameter[] parameters = m.getParameters();
		String[] names = parameterNameDiscoverer.getParameterNames(m);
		Object[] args = new Object[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			Class<?> type = parameters[i].getType();
			// Types are compared exactly, so a parameter declared as ServletRequest or a subtype
			// is bound from a request parameter instead of being injected.
			if (HttpServletRequest.class == type) {
				args[i] = request;
			} else if (HttpServletResponse.class == type) {
				args[i] = response;
			} else if (HttpSession.class == type) {
				// getSession() creates a session when the request has none.
				args[i] = request.getSession();
			} else {
				args[i] = bindParameter(parameters[i], null == names ? parameters[i].getName() : names[i], request);
			}
		}
		return args;
	}

	@Override
	public View execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Method m = findMethod();
		Object result;
		try {
			// Arguments are bound before invoke runs, so a ParameterInjectException caught
			// directly comes from binding, not from the method.
			result = m.invoke(bean, bindParameters(m, request, response));
		} catch (ParameterInjectException e) {
			result = SmartView.ERROR(e.getMessage());
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the method arrive wrapped. Validation and injection errors
			// become an error view, and access refusals become a 403 view.
			Throwable cause = e.getTargetException();
			if (cause instanceof ValidatorException) {
				result = SmartView.ERROR(((ValidatorException) cause).getError());
			} else if (cause instanceof ParameterInjectException) {
				result = SmartView.ERROR(cause.getMessage());
			} else if (cause instanceof AccessRefusedException) {
				result = SmartView.EXCEPTION(HttpServletResponse.SC_FORBIDDEN, cause.getMessage());
			} else if (cause instanceof Exception) {
				// Other exceptions are rethrown unwrapped, while an Error stays wrapped in
				// InvocationTargetException.
				throw (Exception) cause;
			} else {
				throw e;
			}
		}
		if (result instanceof SmartView) {
			// Empty tokens are dropped, so "/demo/user/save.do" gives "demo" as the first segment.
			// An empty servlet path gives no segments, and "" is looked up instead.
			String[] segments = StringUtils.tokenizeToStringArray(request.getServletPath(), "/");
			String modulePath = SmartModuleManager.getInstance().getModulePath(segments.length > 0 ? segments[0] : "");
			return ((SmartView) result).getRender().render(modulePath, response);
		}
		if (result instanceof View) {
			return (View) result;
		}
		// A void method or any other return value leaves no view to render.
		return null;
	}
}
