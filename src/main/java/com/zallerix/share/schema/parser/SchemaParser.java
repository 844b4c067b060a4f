/*
 * Turns a schema's YAML text into the schema model in two phases, gathering every ParserMessage in
 * one list per parser. The first phase reads each definition through get, list and as; on a
 * missing key or a value of the wrong kind they record a message and yield empty, so only that
 * definition is dropped and reading goes on to report further problems. Children hold
 * ImmutableLazy backpointers created before their parent and set just after it is built. Only when
 * the first phase records nothing is the schema built, its holder set and the post-constructors
 * run. parse then withholds the schema if any message is ERROR or worse.
 */
package com.zallerix.share.schema.parser;

import com.zallerix.share.error.UserError;
import com.zallerix.share.schema.EventFlusher;
import com.zallerix.share.schema.Experiment;
import com.zallerix.share.schema.ExperimentHook;
import com.zallerix.share.schema.Schema;
import com.zallerix.share.schema.SchemaHook;
import com.zallerix.share.schema.State;
import com.zallerix.share.schema.StateHook;
import com.zallerix.share.schema.StateVariant;
import com.zallerix.share.schema.TimeToLive;
import com.zallerix.share.schema.TimeToLive.Scope;
import com.zallerix.share.schema.impl.Annotated;
import com.zallerix.share.schema.impl.EventFlusherImpl;
import com.zallerix.share.schema.impl.ExperienceImpl;
import com.zallerix.share.schema.impl.ExperimentHookImpl;
import com.zallerix.share.schema.impl.ExperimentImpl;
import com.zallerix.share.schema.impl.ExperimentOnStateImpl;
import com.zallerix.share.schema.impl.SchemaHookImpl;
import com.zallerix.share.schema.impl.SchemaImpl;
import com.zallerix.share.schema.impl.StateHookImpl;
import com.zallerix.share.schema.impl.StateImpl;
import com.zallerix.share.schema.impl.StateVariantImpl;
import com.zallerix.share.schema.parser.error.SyntaxError;
import com.zallerix.share.util.CollectionsUtils;
import com.zallerix.share.util.ImmutableLazy;
import com.zallerix.share.util.tuples.Tuple2;
import com.zallerix.share.yaml.DuplicateKeyException;
import com.zallerix.share.yaml.YamlList;
import com.zallerix.share.yaml.YamlMap;
import com.zallerix.share.yaml.YamlNode;
import com.zallerix.share.yaml.YamlNullNode;
import com.zallerix.share.yaml.YamlScalar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.yaml.snakeyaml.error.YAMLException;

/**
 * Builds the schema model from a schema's YAML text.
 */
public class SchemaParser {

	/**
	 * Filled by error and by the post-constructors; a new parser per parse call keeps messages
	 * from one text out of another.
	 */
	private final List<ParserMessage> messages = new ArrayList<>();

	private SchemaParser() {
	}

	/**
	 * Parses a schema's YAML text. Returns the messages about it and, when none of them is an
	 * error or worse, the schema.
	 */
	public static Tuple2<List<ParserMessage>, Optional<Schema>> parse(String text) {
		var parser = new SchemaParser();
		Optional<Schema> schema = parser.schema(text);
		// Used as an any-match: INFO and WARNING messages still let the schema through, while
		// ERROR and FATAL withhold it.
		boolean failed = CollectionsUtils.find(parser.messages, msg -> msg.severity.greaterOrEqual(UserError.Severity.ERROR)).isPresent();
		// The caller gets an unmodifiable snapshot of the messages, even when a schema is
		// returned.
		return new Tuple2<>(List.copyOf(parser.messages), failed ? Optional.empty() : schema);
	}

	/**
	 * Builds every object, sets the backpointers, then runs the post-constructors. A definition
	 * that cannot be built stops before the post-constructors.
	 */
	private Optional<Schema> schema(String text) {
		YamlNode<?> root;
		try {
			// A duplicate key is reported at the node carrying it; any other YAML failure has no
			// node, so a YamlNullNode gives a message without line or column.
			root = YamlNode.from(text);
		}
		catch (DuplicateKeyException e) {
			return error(e.annotation, SyntaxError.DUPLICATE_KEY, e.key);
		}
		catch (YAMLException e) {
			return error(new YamlNullNode(), SyntaxError.NOT_YAML, e.getMessage());
		}
		// The root must be a mapping; otherwise WRONG_KIND is recorded under the key "schema".
		Optional<YamlMap> definition = as(root, YamlMap.class, "schema");
		if (definition.isEmpty())
			return Optional.empty();
		YamlMap map = definition.get();
		// Created before any child so states, experiments, hooks and the flusher can hold it; it
		// is set only once the schema exists.
		var lazySchema = new ImmutableLazy<Schema>();
		// Missing records KEY_MISSING, which the check below turns into an early return, so
		// name.get() is reached only when present.
		var name = get(map, "name", String.class, true);
		var description = get(map, "description", String.class, false);
		Optional<EventFlusher> flusher = get(map, "flusher", YamlMap.class, false)
				.flatMap(node -> hook(node.value()))
				.map(hook -> new EventFlusherImpl(lazySchema, new AnnotatedFlusher(hook)));
		List<SchemaHook> hooks = hooks(map).stream().map(hook -> (SchemaHook) new SchemaHookImpl(hook, lazySchema)).toList();
		List<State> states = list(map, "states", YamlMap.class).stream()
				.flatMap(node -> state(node.value(), lazySchema).stream()).toList();
		List<ExperimentImpl> experiments = list(map, "experiments", YamlMap.class).stream()
				.flatMap(node -> experiment(node.value(), lazySchema).stream()).toList();
		// Any first-phase message, even a WRONG_KIND on one parameter or an unknown scope, stops
		// here before any object is linked or post-constructed.
		if (!messages.isEmpty())
			return Optional.empty();

		// List.copyOf widens List<ExperimentImpl> to List<Experiment> and gives the schema its own
		// list.
		Schema schema = new SchemaImpl(name.get(), description, hooks, flusher, states, List.copyOf(experiments));
		// Must come before the post-constructors, since getSchema on every state and experiment
		// reads this holder.
		lazySchema.set(schema);
		for (ExperimentImpl experiment : experiments) {
			// Each experience receives its experiment's experience count; with three experiences,
			// each gets 3.
			int arity = experiment.getExperiences().size();
			experiment.getExperiences().forEach(experience -> ((ExperienceImpl) experience).postConstructor(arity));
		}
		// A separate loop, so the experiences of every experiment are post-constructed before the
		// first on-state is.
		for (ExperimentImpl experiment : experiments) {
			// Messages added here do not stop the schema from being returned by this method; parse
			// decides by their severity.
			experiment.getOnStates().forEach(onState -> messages.addAll(((ExperimentOnStateImpl) onState).postConstructor()));
		}
		return Optional.of(schema);
	}

	/**
	 * The holder exists before the state so each StateHookImpl can point back to it.
	 */
	private Optional<State> state(YamlMap map, ImmutableLazy<Schema> lazySchema) {
		var lazyState = new ImmutableLazy<State>();
		var name = get(map, "name", String.class, true);
		var params = parameters(map);
		List<StateHook> hooks = hooks(map).stream().map(hook -> (StateHook) new StateHookImpl(hook, lazyState)).toList();
		// Without a name the state and its hooks are dropped; KEY_MISSING is already recorded, so
		// no schema is built.
		return name.map(value -> {
			var state = new StateImpl(lazySchema, value, params, hooks);
			lazyState.set(state);
			return state;
		});
	}

	private Optional<ExperimentImpl> experiment(YamlMap map, ImmutableLazy<Schema> lazySchema) {
		var lazyExperiment = new ImmutableLazy<Experiment>();
		var name = get(map, "name", String.class, true);
		List<Experiment.Experience> experiences = list(map, "experiences", YamlMap.class).stream()
				.flatMap(node -> experience(node.value(), lazyExperiment).stream()).toList();
		var params = parameters(map);
		// No 'timeToLive' key gives TimeToLive.Default; a mapping lacking either scope key gets
		// SESSION for that scope.
		TimeToLive timeToLive = get(map, "timeToLive", YamlMap.class, false)
				.map(node -> (TimeToLive) new TimeToLiveDefinition(scope(node.value(), "qualification"), scope(node.value(), "targeting")))
				.orElse(TimeToLive.Default);
		List<ExperimentHook> hooks = hooks(map).stream().map(hook -> (ExperimentHook) new ExperimentHookImpl(hook, lazyExperiment)).toList();
		List<ExperimentOnStateImpl> onStates = list(map, "onStates", YamlMap.class).stream()
				.flatMap(node -> onState(node.value(), lazyExperiment).stream()).toList();
		return name.map(value -> {
			var experiment = new ExperimentImpl(lazySchema, value, experiences, params, timeToLive, hooks, onStates);
			lazyExperiment.set(experiment);
			return experiment;
		});
	}

	private Optional<Experiment.Experience> experience(YamlMap map, ImmutableLazy<Experiment> lazyExperiment) {
		var name = get(map, "name", String.class, true);
		var isControl = get(map, "isControl", Boolean.class, false);
		var params = parameters(map);
		return name.map(value -> new ExperienceImpl(value, isControl, params, lazyExperiment));
	}

	private Optional<ExperimentOnStateImpl> onState(YamlMap map, ImmutableLazy<Experiment> lazyExperiment) {
		var lazyOnState = new ImmutableLazy<Experiment.OnState>();
		var state = get(map, "state", String.class, true);
		// Kept as names with their nodes, not resolved here.
		var experiences = list(map, "experiences", String.class);
		// Each variant is annotated with its own mapping node so later messages can point at the
		// whole variant.
		List<Annotated<StateVariant>> variants = list(map, "variants", YamlMap.class).stream()
				.flatMap(node -> variant(node.value(), lazyOnState).map(variant -> new Annotated<>(variant, node.annotation())).stream())
				.toList();
		return state.map(value -> {
			var onState = new ExperimentOnStateImpl(lazyExperiment, value, experiences, variants);
			lazyOnState.set(onState);
			return onState;
		});
	}

	private Optional<StateVariant> variant(YamlMap map, ImmutableLazy<Experiment.OnState> lazyOnState) {
		var experience = get(map, "experience", String.class, true);
		// Absent gives an empty list, which makes the variant proper.
		var concurrentExperiences = list(map, "concurrentExperiences", String.class);
		var params = parameters(map);
		return experience.map(value -> new StateVariantImpl(lazyOnState, value, concurrentExperiences, params));
	}

	/**
	 * Absent 'hooks' gives an empty list; a hook whose 'class' is missing is left out.
	 */
	private List<AnnotatedHook> hooks(YamlMap map) {
		return list(map, "hooks", YamlMap.class).stream().flatMap(node -> hook(node.value()).stream()).toList();
	}

	/**
	 * A hook or a flusher: 'class', 'name' and 'init', the last one any YAML node.
	 */
	private Optional<AnnotatedHook> hook(YamlMap map) {
		var className = get(map, "class", String.class, true);
		var name = get(map, "name", String.class, false);
		// Read straight from the map instead of through get, so 'init' may be any kind of node and
		// is never reported as the wrong kind.
		Optional<YamlNode<?>> init = Optional.ofNullable(map.value().get("init"));
		return className.map(value -> new AnnotatedHook(value, name, init));
	}

	/**
	 * A scope name of the time to live; what is absent is SESSION.
	 */
	private Scope scope(YamlMap map, String key) {
		// An unknown name, say "forever" if Scope has no such value, records SCOPE_UNKNOWN and
		// falls back to SESSION; the message then stops the build.
		return get(map, key, String.class, false)
				.map(name -> Scope.valueOfOpt(name.value()).orElseGet(() -> {
					error(name.annotation(), SyntaxError.SCOPE_UNKNOWN, name.value());
					return Scope.SESSION;
				}))
				.orElse(Scope.SESSION);
	}

	/**
	 * The 'parameters' mapping; its scalar values are kept as strings.
	 */
	private Map<String, String> parameters(YamlMap map) {
		// Each scalar becomes its String.valueOf text, so 3 becomes "3" and true becomes "true"; a
		// list or mapping value is reported and skipped.
		var params = new HashMap<String, String>();
		get(map, "parameters", YamlMap.class, false).ifPresent(node -> node.value().value().forEach((key, value) -> {
			if (value instanceof YamlScalar<?> scalar)
				params.put(key, String.valueOf(scalar.value()));
			else
				error(value, SyntaxError.WRONG_KIND, key, YamlScalar.class.getSimpleName());
		}));
		return params;
	}

	/*
	 * TYPED ACCESS TO THE YAML TREE
	 */

	private <T> Optional<Annotated<T>> get(YamlMap map, String key, Class<T> kind, boolean required) {
		// A null result means the key is absent.
		YamlNode<?> node = map.value().get(key);
		if (node == null)
			return required ? error(map, SyntaxError.KEY_MISSING, key) : Optional.empty();
		// The annotation is the value's own node, not the map.
		return as(node, kind, key).map(value -> new Annotated<>(value, node));
	}

	/**
	 * The elements of the list under the key; absent means none.
	 */
	private <T> List<Annotated<T>> list(YamlMap map, String key, Class<T> kind) {
		// An absent key gives an empty list; an element of another kind is reported under the
		// list's key and skipped while the rest are kept.
		return get(map, key, YamlList.class, false).stream()
				.flatMap(list -> list.value().value().stream())
				.flatMap(node -> as(node, kind, key).map(value -> new Annotated<>(value, node)).stream())
				.toList();
	}

	/**
	 * A scalar's value, or the node itself, as the given kind.
	 */
	private <T> Optional<T> as(YamlNode<?> node, Class<T> kind, String key) {
		// Scalars are unwrapped so kinds such as String and Boolean match their values; other
		// nodes are matched as themselves, for example as YamlMap.
		Object value = node instanceof YamlScalar<?> scalar ? scalar.value() : node;
		return kind.isInstance(value) ? Optional.of(kind.cast(value)) : error(node, SyntaxError.WRONG_KIND, key, kind.getSimpleName());
	}

	/**
	 * Generic in T so any method returning an Optional can end with return error(...).
	 */
	private <T> Optional<T> error(YamlNode<?> location, UserError error, String... args) {
		messages.add(new ParserMessage(location, error, args));
		return Optional.empty();
	}

	/**
	 * The components are named as the TimeToLive getters, so the generated accessors implement
	 * them.
	 */
	private record TimeToLiveDefinition(Scope getQualificationDurability, Scope getTargetingDurability) implements TimeToLive {
	}
}
