/*
 * Supplies the app's screens, services, adapters and view models with their dependencies in a test
 * setup, taking every object from one ApplicationTestModule. A caller gets a Builder, gives it the
 * module and calls build. The constructor then runs initialize, which wraps the Settings,
 * OkHttpClient, LeaderDao and LeaderRepository factories so that each object is created once per
 * component and shared. Each public inject overload forwards to a private helper that sets the
 * target's fields through its MembersInjector. Shared objects come from those cached providers,
 * while data services, DAOs and the other repositories are requested from the module afresh on
 * every call.
 */
package com.norrevex.testing.provider;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.GivingDataService_MembersInjector;
import com.norrevex.giving.ui.GiveActivity;
import com.norrevex.giving.ui.GiveActivity_MembersInjector;
import com.norrevex.giving.ui.HistoryActivity;
import com.norrevex.giving.ui.HistoryActivity_MembersInjector;
import com.norrevex.giving.ui.PaymentMethodDetailsActivity;
import com.norrevex.giving.ui.PaymentMethodDetailsActivity_MembersInjector;
import com.norrevex.giving.ui.PaymentMethodsActivity;
import com.norrevex.giving.ui.PaymentMethodsActivity_MembersInjector;
import com.norrevex.giving.ui.RecurringGiftsFragment;
import com.norrevex.giving.ui.RecurringGiftsFragment_MembersInjector;
import com.norrevex.giving.ui.SummaryFragment;
import com.norrevex.giving.ui.SummaryFragment_MembersInjector;
import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupDao;
import com.norrevex.simplechurch.db.GroupPersonJoinDao;
import com.norrevex.simplechurch.db.LeaderDao;
import com.norrevex.simplechurch.db.PersonDao;
import com.norrevex.simplechurch.model.GroupsViewModel;
import com.norrevex.simplechurch.model.GroupsViewModel_MembersInjector;
import com.norrevex.simplechurch.model.PeopleViewModel;
import com.norrevex.simplechurch.model.PeopleViewModel_MembersInjector;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.LeaderRepository;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.DataService_MembersInjector;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.SyncService;
import com.norrevex.simplechurch.service.SyncService_MembersInjector;
import com.norrevex.simplechurch.ui.AttendanceActivity;
import com.norrevex.simplechurch.ui.AttendanceActivity_MembersInjector;
import com.norrevex.simplechurch.ui.CalendarActivity;
import com.norrevex.simplechurch.ui.CalendarActivity_MembersInjector;
import com.norrevex.simplechurch.ui.CheckInActivity;
import com.norrevex.simplechurch.ui.CheckInActivity_MembersInjector;
import com.norrevex.simplechurch.ui.GroupDetailActivity;
import com.norrevex.simplechurch.ui.GroupDetailActivity_MembersInjector;
import com.norrevex.simplechurch.ui.GroupsActivity;
import com.norrevex.simplechurch.ui.GroupsActivity_MembersInjector;
import com.norrevex.simplechurch.ui.HomeFragment;
import com.norrevex.simplechurch.ui.HomeFragment_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualDetailActivity;
import com.norrevex.simplechurch.ui.IndividualDetailActivity_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualEditActivity;
import com.norrevex.simplechurch.ui.IndividualEditActivity_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualImageActivity;
import com.norrevex.simplechurch.ui.IndividualImageActivity_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualNotesActivity;
import com.norrevex.simplechurch.ui.IndividualNotesActivity_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualsActivity;
import com.norrevex.simplechurch.ui.IndividualsActivity_MembersInjector;
import com.norrevex.simplechurch.ui.InteractionEditActivity;
import com.norrevex.simplechurch.ui.InteractionEditActivity_MembersInjector;
import com.norrevex.simplechurch.ui.InteractionsActivity;
import com.norrevex.simplechurch.ui.InteractionsActivity_MembersInjector;
import com.norrevex.simplechurch.ui.InteractionsFragment;
import com.norrevex.simplechurch.ui.InteractionsFragment_MembersInjector;
import com.norrevex.simplechurch.ui.MainActivity;
import com.norrevex.simplechurch.ui.MainActivity_MembersInjector;
import com.norrevex.simplechurch.ui.MassContactActivity;
import com.norrevex.simplechurch.ui.MassContactActivity_MembersInjector;
import com.norrevex.simplechurch.ui.PledgeDetailActivity;
import com.norrevex.simplechurch.ui.PledgeDetailActivity_MembersInjector;
import com.norrevex.simplechurch.ui.PledgeEditActivity;
import com.norrevex.simplechurch.ui.PledgeEditActivity_MembersInjector;
import com.norrevex.simplechurch.ui.ProfileActivity;
import com.norrevex.simplechurch.ui.ProfileActivity_MembersInjector;
import com.norrevex.simplechurch.ui.ProfileDetailsFragment;
import com.norrevex.simplechurch.ui.ProfileDetailsFragment_MembersInjector;
import com.norrevex.simplechurch.ui.SignInFragment;
import com.norrevex.simplechurch.ui.SignInFragment_MembersInjector;
import com.norrevex.simplechurch.util.DBUtils;
import com.norrevex.simplechurch.util.DBUtils_MembersInjector;
import com.norrevex.simplechurch.widget.IndividualDetailsAdapter;
import com.norrevex.simplechurch.widget.IndividualDetailsAdapter_MembersInjector;
import com.norrevex.simplechurch.widget.IndividualsAdapter;
import com.norrevex.simplechurch.widget.IndividualsAdapter_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * The provider fields are assigned once, in initialize during construction, and never reassigned
 * afterwards. A component is therefore fully wired as soon as Builder.build returns, and every
 * inject overload can be called in any order.
 */
final class DaggerApplicationTestComponent implements ApplicationTestComponent {
  /**
   * Kept so the helper methods can call the module's provides methods directly for every object
   * that is not held in a cached provider, such as the data services, DAOs and most repositories.
   */
  private final ApplicationTestModule applicationTestModule;

  /**
   * Wrapped in DoubleCheck, so the first get() calls the module's settings method and every later
   * get() on this component returns that same object. Every target injected by one component
   * therefore shares one Settings.
   */
  private Provider<Settings> providesSettingsProvider;

  /**
   * Cached the same way as Settings. DataService and GivingDataService injected from one component
   * receive the same OkHttpClient instance.
   */
  private Provider<OkHttpClient> providesHttpClientProvider;

  /**
   * Cached leader DAO. It is built from providesRoomDatabaseProvider the first time get() runs,
   * whether called directly or through the leader repository provider.
   */
  private Provider<LeaderDao> providesLeaderDaoProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() calls the module's database method again. In this
   * class it feeds only the leader DAO factory, and because that DAO is cached, this path asks for
   * the database once per component.
   */
  private Provider<AppDatabase> providesRoomDatabaseProvider;

  /**
   * The only repository cached per component. The group, person and group-person join repositories
   * are rebuilt on every request by the helper methods below.
   */
  private Provider<LeaderRepository> providesLeaderRepositoryProvider;

  /**
   * Private, so it is reached only through Builder.build, which has already rejected a missing or
   * null module.
   */
  private DaggerApplicationTestComponent(ApplicationTestModule applicationTestModuleParam) {
    this.applicationTestModule = applicationTestModuleParam;
    // Must run here in the constructor so that every provider field is set before any inject
    // method reads it. An injection run before this point would dereference null providers.
    initialize(applicationTestModuleParam);
  }

  /**
   * Entry point for creating a component. The returned builder needs applicationTestModule(...) to
   * be called before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Nothing is cached here. Each call asks the module for the database again and then for a DAO
   * built from it; whether these are new objects is up to the module.
   */
  private GroupDao groupDao() {
    return ApplicationTestModule_ProvidesGroupDaoFactory.providesGroupDao(applicationTestModule, ApplicationTestModule_ProvidesRoomDatabaseFactory.providesRoomDatabase(applicationTestModule));
  }

  /**
   * Builds a new GroupRepository over a freshly requested GroupDao on each call. Two targets
   * injected from one component, or two fields of one target, do not get a shared group repository
   * from this class.
   */
  private GroupRepository groupRepository() {
    return ApplicationTestModule_ProvidesGroupRepositoryFactory.providesGroupRepository(applicationTestModule, groupDao());
  }

  /**
   * Follows the same uncached pattern as groupDao: a fresh database request followed by the person
   * DAO factory.
   */
  private PersonDao personDao() {
    return ApplicationTestModule_ProvidesPersonDaoFactory.providesPersonDao(applicationTestModule, ApplicationTestModule_ProvidesRoomDatabaseFactory.providesRoomDatabase(applicationTestModule));
  }

  /**
   * Returns a new PersonRepository on each call, wrapping the result of personDao().
   */
  private PersonRepository personRepository() {
    return ApplicationTestModule_ProvidesPersonRepositoryFactory.providesPersonRepository(applicationTestModule, personDao());
  }

  /**
   * Follows the same uncached pattern for the group-person join DAO, again calling the module's
   * database method directly.
   */
  private GroupPersonJoinDao groupPersonJoinDao() {
    return ApplicationTestModule_ProvidesGroupPersonJoinDaoFactory.providesGroupPersonJoinDao(applicationTestModule, ApplicationTestModule_ProvidesRoomDatabaseFactory.providesRoomDatabase(applicationTestModule));
  }

  /**
   * Returns a new join repository on each call. DataService, GroupDetailActivity and DBUtils each
   * get their own instance.
   */
  private GroupPersonJoinRepository groupPersonJoinRepository() {
    return ApplicationTestModule_ProvidesGroupPersonJoinRepositoryFactory.providesGroupPersonJoinRepository(applicationTestModule, groupPersonJoinDao());
  }

  /**
   * Statement order matters here. providesRoomDatabaseProvider is assigned inside the leader DAO
   * factory call, and providesLeaderDaoProvider must be set before the leader repository factory
   * receives it. Swapping the last two statements would pass null to the repository factory.
   */
  private void initialize(final ApplicationTestModule applicationTestModuleParam) {
    // DoubleCheck.provider returns a provider that calls the wrapped factory at most once, under a
    // lock, and then caches the result. Creating it here does not build a Settings yet; that
    // happens on the first get().
    this.providesSettingsProvider = DoubleCheck.provider(ApplicationTestModule_ProvidesSettingsFactory.create(applicationTestModuleParam));
    this.providesHttpClientProvider = DoubleCheck.provider(ApplicationTestModule_ProvidesHttpClientFactory.create(applicationTestModuleParam));
    // The assignment expression stores the plain database factory provider in its field and passes
    // it, uncached, to the leader DAO factory. Only the outer DoubleCheck does any caching on this
    // path.
    this.providesLeaderDaoProvider = DoubleCheck.provider(ApplicationTestModule_ProvidesLeaderDaoFactory.create(applicationTestModuleParam, providesRoomDatabaseProvider = ApplicationTestModule_ProvidesRoomDatabaseFactory.create(applicationTestModuleParam)));
    // Receives the already cached DAO provider, so the leader repository and anything that later
    // asks for the leader DAO share one DAO.
    this.providesLeaderRepositoryProvider = DoubleCheck.provider(ApplicationTestModule_ProvidesLeaderRepositoryFactory.create(applicationTestModuleParam, providesLeaderDaoProvider));
  }

  /**
   * The body is empty, so a call sets no members on the database object and has no effect.
   */
  @Override
  public void inject(AppDatabase database) {
    
  }

  /**
   * Like every inject overload below, this delegates to a private helper and ignores the instance
   * it returns. The target is modified in place, and the caller keeps its own reference.
   */
  @Override
  public void inject(AttendanceActivity activity) {
    injectAttendanceActivity(activity);
  }

  @Override
  public void inject(CalendarActivity activity) {
    injectCalendarActivity(activity);
  }

  @Override
  public void inject(CheckInActivity activity) {
    injectCheckInActivity(activity);
  }

  @Override
  public void inject(DataService service) {
    // A DataService passed here gets the widest set of members of any target; see
    // injectDataService.
    injectDataService(service);
  }

  @Override
  public void inject(GiveActivity activity) {
    injectGiveActivity(activity);
  }

  @Override
  public void inject(GivingDataService giveService) {
    injectGivingDataService(giveService);
  }

  @Override
  public void inject(GroupDetailActivity activity) {
    injectGroupDetailActivity(activity);
  }

  @Override
  public void inject(GroupsActivity activity) {
    injectGroupsActivity(activity);
  }

  @Override
  public void inject(HistoryActivity activity) {
    injectHistoryActivity(activity);
  }

  @Override
  public void inject(HomeFragment fragment) {
    injectHomeFragment(fragment);
  }

  @Override
  public void inject(IndividualsActivity activity) {
    injectIndividualsActivity(activity);
  }

  @Override
  public void inject(IndividualsAdapter adapter) {
    // Adapters are injected the same way as activities: the adapter instance is passed in and has
    // its fields set in place.
    injectIndividualsAdapter(adapter);
  }

  @Override
  public void inject(IndividualDetailActivity activity) {
    injectIndividualDetailActivity(activity);
  }

  @Override
  public void inject(IndividualEditActivity activity) {
    injectIndividualEditActivity(activity);
  }

  @Override
  public void inject(IndividualImageActivity activity) {
    injectIndividualImageActivity(activity);
  }

  @Override
  public void inject(IndividualNotesActivity activity) {
    injectIndividualNotesActivity(activity);
  }

  @Override
  public void inject(InteractionsActivity activity) {
    injectInteractionsActivity(activity);
  }

  @Override
  public void inject(InteractionEditActivity activity) {
    injectInteractionEditActivity(activity);
  }

  @Override
  public void inject(InteractionsFragment fragment) {
    injectInteractionsFragment(fragment);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(MassContactActivity activity) {
    injectMassContactActivity(activity);
  }

  @Override
  public void inject(PaymentMethodDetailsActivity activity) {
    injectPaymentMethodDetailsActivity(activity);
  }

  @Override
  public void inject(PaymentMethodsActivity activity) {
    injectPaymentMethodsActivity(activity);
  }

  @Override
  public void inject(PledgeDetailActivity activity) {
    injectPledgeDetailActivity(activity);
  }

  @Override
  public void inject(PledgeEditActivity activity) {
    injectPledgeEditActivity(activity);
  }

  @Override
  public void inject(ProfileActivity activity) {
    injectProfileActivity(activity);
  }

  @Override
  public void inject(ProfileDetailsFragment fragment) {
    injectProfileDetailsFragment(fragment);
  }

  @Override
  public void inject(RecurringGiftsFragment fragment) {
    injectRecurringGiftsFragment(fragment);
  }

  @Override
  public void inject(SignInFragment fragment) {
    injectSignInFragment(fragment);
  }

  @Override
  public void inject(SummaryFragment fragment) {
    injectSummaryFragment(fragment);
  }

  @Override
  public void inject(SyncService syncService) {
    injectSyncService(syncService);
  }

  /**
   * DBUtils receives repositories but no data service; see injectDBUtils.
   */
  @Override
  public void inject(DBUtils dbUtils) {
    injectDBUtils(dbUtils);
  }

  @Override
  public void inject(GroupsViewModel viewModel) {
    injectGroupsViewModel(viewModel);
  }

  @Override
  public void inject(PeopleViewModel viewModel) {
    injectPeopleViewModel(viewModel);
  }

  @Override
  public void inject(IndividualDetailsAdapter adapter) {
    injectIndividualDetailsAdapter(adapter);
  }

  /**
   * providesCrmDataService is called through the module on each injection rather than through a
   * cached provider, so this component does not share one data service between targets. Settings,
   * by contrast, comes from the shared cached provider.
   */
  private AttendanceActivity injectAttendanceActivity(AttendanceActivity instance) {
    AttendanceActivity_MembersInjector.injectData(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    AttendanceActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Needs only the shared Settings and no data service.
   */
  private CalendarActivity injectCalendarActivity(CalendarActivity instance) {
    CalendarActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private CheckInActivity injectCheckInActivity(CheckInActivity instance) {
    CheckInActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    CheckInActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Takes the shared HTTP client and Settings and the cached LeaderRepository. It also takes three
   * freshly built repositories and a database from another direct module call. Of the
   * repositories, only the leader repository is the same object other consumers would get.
   */
  private DataService injectDataService(DataService instance) {
    DataService_MembersInjector.injectClient(instance, providesHttpClientProvider.get());
    DataService_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    DataService_MembersInjector.injectGroupRepository(instance, groupRepository());
    DataService_MembersInjector.injectLeaderRepository(instance, providesLeaderRepositoryProvider.get());
    DataService_MembersInjector.injectPersonRepository(instance, personRepository());
    DataService_MembersInjector.injectGroupPersonJoinRepository(instance, groupPersonJoinRepository());
    DataService_MembersInjector.injectAppDatabase(instance, ApplicationTestModule_ProvidesRoomDatabaseFactory.providesRoomDatabase(applicationTestModule));
    return instance;
  }

  /**
   * Sets only the giving data service, which the module is asked for on every injection.
   */
  private GiveActivity injectGiveActivity(GiveActivity instance) {
    GiveActivity_MembersInjector.injectGivingService(instance, ApplicationTestModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationTestModule));
    return instance;
  }

  /**
   * Sets two members, and both are the component-wide cached objects. A DataService injected from
   * the same component gets the identical client and Settings.
   */
  private GivingDataService injectGivingDataService(GivingDataService instance) {
    GivingDataService_MembersInjector.injectClient(instance, providesHttpClientProvider.get());
    GivingDataService_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Builds two new repositories for each injection, each over its own DAO request, plus the
   * uncached data service and the shared Settings.
   */
  private GroupDetailActivity injectGroupDetailActivity(GroupDetailActivity instance) {
    GroupDetailActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    GroupDetailActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    GroupDetailActivity_MembersInjector.injectGroupRepository(instance, groupRepository());
    GroupDetailActivity_MembersInjector.injectGroupPersonJoinRepository(instance, groupPersonJoinRepository());
    return instance;
  }

  private GroupsActivity injectGroupsActivity(GroupsActivity instance) {
    GroupsActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    GroupsActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Takes both the giving and the CRM data services but no Settings.
   */
  private HistoryActivity injectHistoryActivity(HistoryActivity instance) {
    HistoryActivity_MembersInjector.injectGivingService(instance, ApplicationTestModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationTestModule));
    HistoryActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    return instance;
  }

  private HomeFragment injectHomeFragment(HomeFragment instance) {
    HomeFragment_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    HomeFragment_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Gets its own new PersonRepository on each injection, alongside Settings and the data service.
   */
  private IndividualsActivity injectIndividualsActivity(IndividualsActivity instance) {
    IndividualsActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    IndividualsActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    IndividualsActivity_MembersInjector.injectPersonRepository(instance, personRepository());
    return instance;
  }

  /**
   * Sets only the shared Settings.
   */
  private IndividualsAdapter injectIndividualsAdapter(IndividualsAdapter instance) {
    IndividualsAdapter_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Gets a fresh GroupRepository but no person or join repository.
   */
  private IndividualDetailActivity injectIndividualDetailActivity(IndividualDetailActivity instance) {
    IndividualDetailActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    IndividualDetailActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    IndividualDetailActivity_MembersInjector.injectGroupRepository(instance, groupRepository());
    return instance;
  }

  /**
   * Sets the data service and Settings, with no repository.
   */
  private IndividualEditActivity injectIndividualEditActivity(IndividualEditActivity instance) {
    IndividualEditActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    IndividualEditActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets the same two members as IndividualEditActivity.
   */
  private IndividualImageActivity injectIndividualImageActivity(IndividualImageActivity instance) {
    IndividualImageActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    IndividualImageActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets only the data service, with no Settings.
   */
  private IndividualNotesActivity injectIndividualNotesActivity(IndividualNotesActivity instance) {
    IndividualNotesActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    return instance;
  }

  /**
   * Sets only Settings, with no data service.
   */
  private InteractionsActivity injectInteractionsActivity(InteractionsActivity instance) {
    InteractionsActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets three members, one of them a new PersonRepository built on this injection.
   */
  private InteractionEditActivity injectInteractionEditActivity(InteractionEditActivity instance) {
    InteractionEditActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    InteractionEditActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    InteractionEditActivity_MembersInjector.injectPersonRepository(instance, personRepository());
    return instance;
  }

  /**
   * Sets only the data service.
   */
  private InteractionsFragment injectInteractionsFragment(InteractionsFragment instance) {
    InteractionsFragment_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    return instance;
  }

  /**
   * One of three helpers, with HistoryActivity and SummaryFragment, that inject both the CRM and
   * the giving data service. It also sets the shared Settings.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    MainActivity_MembersInjector.injectGivingService(instance, ApplicationTestModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationTestModule));
    MainActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets the data service and Settings.
   */
  private MassContactActivity injectMassContactActivity(MassContactActivity instance) {
    MassContactActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    MassContactActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets only the giving data service, requested from the module on this call.
   */
  private PaymentMethodDetailsActivity injectPaymentMethodDetailsActivity(
      PaymentMethodDetailsActivity instance) {
    PaymentMethodDetailsActivity_MembersInjector.injectGivingService(instance, ApplicationTestModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationTestModule));
    return instance;
  }

  /**
   * Sets only the giving data service, like the payment method details helper.
   */
  private PaymentMethodsActivity injectPaymentMethodsActivity(PaymentMethodsActivity instance) {
    PaymentMethodsActivity_MembersInjector.injectGivingService(instance, ApplicationTestModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationTestModule));
    return instance;
  }

  /**
   * Sets only the CRM data service.
   */
  private PledgeDetailActivity injectPledgeDetailActivity(PledgeDetailActivity instance) {
    PledgeDetailActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    return instance;
  }

  /**
   * Sets the data service and Settings.
   */
  private PledgeEditActivity injectPledgeEditActivity(PledgeEditActivity instance) {
    PledgeEditActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    PledgeEditActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets the data service and Settings.
   */
  private ProfileActivity injectProfileActivity(ProfileActivity instance) {
    ProfileActivity_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    ProfileActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets the same two members as ProfileActivity, so within one component both share one Settings.
   */
  private ProfileDetailsFragment injectProfileDetailsFragment(ProfileDetailsFragment instance) {
    ProfileDetailsFragment_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    ProfileDetailsFragment_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets only the giving data service.
   */
  private RecurringGiftsFragment injectRecurringGiftsFragment(RecurringGiftsFragment instance) {
    RecurringGiftsFragment_MembersInjector.injectGivingService(instance, ApplicationTestModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationTestModule));
    return instance;
  }

  /**
   * Sets only the data service, with no Settings.
   */
  private SignInFragment injectSignInFragment(SignInFragment instance) {
    SignInFragment_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    return instance;
  }

  /**
   * Sets both data services and the shared Settings, matching MainActivity's set of members.
   */
  private SummaryFragment injectSummaryFragment(SummaryFragment instance) {
    SummaryFragment_MembersInjector.injectGivingService(instance, ApplicationTestModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationTestModule));
    SummaryFragment_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    SummaryFragment_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets the data service and the shared Settings.
   */
  private SyncService injectSyncService(SyncService instance) {
    SyncService_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    SyncService_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets Settings plus three new repositories built for this injection. It gets no leader
   * repository and no data service.
   */
  private DBUtils injectDBUtils(DBUtils instance) {
    DBUtils_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    DBUtils_MembersInjector.injectGroupRepository(instance, groupRepository());
    DBUtils_MembersInjector.injectPersonRepository(instance, personRepository());
    DBUtils_MembersInjector.injectGroupPersonJoinRepository(instance, groupPersonJoinRepository());
    return instance;
  }

  /**
   * Gets a new GroupRepository on each injection together with the shared Settings.
   */
  private GroupsViewModel injectGroupsViewModel(GroupsViewModel instance) {
    GroupsViewModel_MembersInjector.injectGroupRepository(instance, groupRepository());
    GroupsViewModel_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Sets four members. The person and group repositories are new objects, so they are not shared
   * with an activity injected from the same component.
   */
  private PeopleViewModel injectPeopleViewModel(PeopleViewModel instance) {
    PeopleViewModel_MembersInjector.injectPersonRepository(instance, personRepository());
    PeopleViewModel_MembersInjector.injectGroupRepository(instance, groupRepository());
    PeopleViewModel_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    PeopleViewModel_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    return instance;
  }

  /**
   * Gets the data service and a new GroupRepository.
   */
  private IndividualDetailsAdapter injectIndividualDetailsAdapter(
      IndividualDetailsAdapter instance) {
    IndividualDetailsAdapter_MembersInjector.injectDataService(instance, ApplicationTestModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationTestModule));
    IndividualDetailsAdapter_MembersInjector.injectGroupRepository(instance, groupRepository());
    return instance;
  }

  /**
   * Collects the one required module before any component can be created.
   */
  static final class Builder {
    /**
     * Stays null until applicationTestModule(...) succeeds, and build() refuses to proceed while
     * it is null.
     */
    private ApplicationTestModule applicationTestModule;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException on a null argument, so a successful call always
     * leaves a non-null module. Calling it again replaces the module held before.
     */
    public Builder applicationTestModule(ApplicationTestModule applicationTestModule) {
      this.applicationTestModule = Preconditions.checkNotNull(applicationTestModule);
      return this;
    }

    /**
     * Each call creates a new component with its own cached Settings, HTTP client and leader
     * objects. Two builds from one builder share the module but not those cached objects.
     */
    public ApplicationTestComponent build() {
      // Throws IllegalStateException when no module was set, instead of failing later inside a
      // factory call.
      Preconditions.checkBuilderRequirement(applicationTestModule, ApplicationTestModule.class);
      return new DaggerApplicationTestComponent(applicationTestModule);
    }
  }
}
